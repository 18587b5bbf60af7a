/*
 * Second registration step: collects a first name, a last name and a shipping address, then hands
 * them to the hosting activity. A shipping address given to newInstance is stored in the argument
 * bundle and copied into the address view when init() runs from onActivityCreated. The Next button
 * and the address view's country control both lead to onClick. The country control starts a
 * country picker with request code 159, and onActivityResult writes the chosen country back into
 * the address view. The callback is invoked only after validateFields passes.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Expose own instance of static instantiation method, which allows to provide different
 * properties for the instance.
 */
public class RegistrationSecondStepFragmentDefaultImpl extends RegistrationSecondStepFragment {

    public static final String ARG_SHIPPING_ADDRESS = "arg_shipping_address";
    /**
     * Set in onAttach to the hosting activity; onClick passes it the validated names and address.
     */
    protected UserRegistrationCallback mCallback;
    protected AddressView mViewShippingAddress;
    private EditText mFirstName;
    private EditText mLastName;


    /**
     * The address may be null; init() then leaves the address view empty, because it only copies a
     * non-null entry.
     */
    public static RegistrationSecondStepFragmentDefaultImpl newInstance(AddressEntry addressEntry) {
        RegistrationSecondStepFragmentDefaultImpl fragment = new RegistrationSecondStepFragmentDefaultImpl();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHIPPING_ADDRESS, addressEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return RegistrationSecondStepFragmentDefaultImpl.class.getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than with a ClassCastException on the cast below.
        if (!(activity instanceof UserRegistrationCallback)) {
            throw new UnsupportedOperationException(
                    "Activity must implement BidderRegistrationFragment.Callbacks");
        }
        mCallback = (UserRegistrationCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_second_step, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init() runs only after onCreateView has returned the inflated layout, so its view
        // lookups can find the fields.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 159: country selection request
        if (resultCode == Activity.RESULT_OK
                && requestCode == 159) {
            // Only a successful result for code 159 reaches here, the same code onClick uses to
            // start SelectCountryActivity; a cancelled picker leaves the previous country in
            // place.
            String countryName = data.getStringExtra("key_country_name");
            String countryCode = data.getStringExtra("key_country_code");
            mViewShippingAddress.setCountry(countryName, countryCode);
        }

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.regBtnNext:
                if (validateFields()) {
                    String firstName = mFirstName.getText().toString();
                    String lastName = mLastName.getText().toString();
                    // The text is read only after validateFields has confirmed that both names are
                    // non-empty and that the address view accepted its own fields.
                    mCallback.onShippingAddressFilled(firstName, lastName, mViewShippingAddress
                        .getAddressEntry());
                    // Runs only when validation succeeds, after the callback has been called.
                    hideKeyboard();
                }
                break;
            case R.id.txtCountry: {
                // Reached through the listener that init() sets on the address view; request code
                // 159 is matched again in onActivityResult.
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                startActivityForResult(intent, 159);
            }
            break;
        }
    }

    protected void init() {
        findViewById(R.id.regBtnNext).setOnClickListener(this);
        mFirstName = (EditText) findViewById(R.id.regFirstName);
        mLastName = (EditText) findViewById(R.id.regLastName);
        mViewShippingAddress = (AddressView) findViewById(R.id.regAddressView);
        // This fragment is also the country click listener, so country taps arrive in onClick
        // alongside Next.
        mViewShippingAddress.setCountryClickListener(this);
        if (getArguments() != null) {
            AddressEntry entry = getArguments().getParcelable(ARG_SHIPPING_ADDRESS);
            // check if there are values we can pre-fill the fields with
            if (entry != null) {
                // Only the address is pre-filled; the name fields always start empty.
                mViewShippingAddress.setAddressEntry(entry);
            }
        }
    }

    /**
     * @return whether the fields are valid
     */
    private boolean validateFields() {
        // The checks stop at the first failure, so only one error is shown at a time. With both
        // names empty, only the first-name field gets an error, and the address view is not
        // validated until both names are present.
        boolean result = false;
        if (!ValidateUtil.validateTextFieldNonEmpty(mFirstName)) {
            ValidateUtil.setError((Activity)getContext(), mFirstName, getString(R.string
                    .registration_first_name));
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mLastName)) {
            ValidateUtil.setError((Activity)getContext(), mLastName, getString(R.string
                    .registration_last_name));
        } else {
            if (mViewShippingAddress.validateFields()) {
                result = true;
            }
        }
        return result;
    }




}
