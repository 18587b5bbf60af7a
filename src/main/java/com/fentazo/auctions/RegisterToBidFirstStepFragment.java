/*
 * Collects the first step of bidder registration (title, first and last name, company, phone and
 * home address) and hands it to the host activity. An optional customer profile in the arguments
 * fills the fields in advance. The country name and code start as the US defaults. The profile's
 * home address overrides them, saved instance state overrides that, and a result from
 * SelectCountryActivity replaces them at any later time. The host must implement Callbacks, which
 * is checked in onAttach. Pressing Next runs validation first, and only when it passes does it
 * build an UpdateCustomerRequest and an AddressEntry for onNextClick.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentazo.auctions.adapter.EmptyItemSpinnerAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.SpinnerTitleLanguageUtil;
import com.fentazo.auctions.util.ValidateUtil;

import java.util.Locale;

public class RegisterToBidFirstStepFragment extends BaseFragment implements
        View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = RegisterToBidFirstStepFragment.class.getSimpleName();
    /**
     * Argument and state keys are prefixed with the simple class name so they stay distinct inside
     * shared bundles.
     */
    private static final String ARG_PROFILE = TAG + ".profile";
    private static final String STATE_COUNTRY = TAG + ".country";
    private static final String STATE_COUNTRY_CODE = TAG + ".countryCode";

    private EditText mTxtFirstName;
    private EditText mTxtLastName;
    private EditText mTxtEmail;
    private EditText mTxtPhone;
    private EditText mCompanyName;

    private Callbacks mCallbacks;

    private Spinner mSpinnerTitle;
    private AddressView mAddressView;

    /**
     * The selected country is held here rather than read back from the address view, so it can be
     * saved across recreation and copied onto the submitted AddressEntry.
     */
    private String mCountryCode, mCountry;
    private CustomerDetailRecord mUserProfile;

    /**
     * Receives the request and the address only after validateFields has returned true.
     */
    public interface Callbacks {
        void onNextClick(UpdateCustomerRequest updateRequest, AddressEntry addressEntry);
    }

    /**
     * The profile may be null; onCreateView then leaves the fields empty and keeps the default
     * country.
     */
    public static RegisterToBidFirstStepFragment newInstance(CustomerDetailRecord userProfile) {
        RegisterToBidFirstStepFragment fragment = new RegisterToBidFirstStepFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFILE, userProfile);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Locale.US.getCountry() gives "US", while getDisplayCountry() gives the name in the device's
     * default locale.
     */
    public RegisterToBidFirstStepFragment() {
        mCountryCode = Locale.US.getCountry();
        mCountry = Locale.US.getDisplayCountry();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Register to bid first step";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bidder_registration, container, false);

        View v = root.findViewById(R.id.btnNext);
        v.setOnClickListener(this);

        Bundle args = getArguments();

        if (args != null) {
            // The profile is read again on every view creation, so a recreated view is filled in
            // again before saved state is applied.
            mUserProfile = (CustomerDetailRecord)args.get(ARG_PROFILE);
        }

        mTxtFirstName = (EditText)root.findViewById(R.id.txtFirstName);
        mTxtLastName = (EditText)root.findViewById(R.id.txtLastName);
        mCompanyName = (EditText)root.findViewById(R.id.txt_company_name);
        mTxtPhone = (EditText)root.findViewById(R.id.txtPhoneNumber);

        mAddressView = (AddressView)root.findViewById(R.id.addressView);
        mSpinnerTitle = (Spinner)root.findViewById(R.id.spinnerTitle);

        mAddressView.setCountryClickListener(this);

        if (mUserProfile != null) {
            mTxtFirstName.setText(mUserProfile.getGivenName());
            mTxtLastName.setText(mUserProfile.getFamilyName());
            mTxtPhone.setText(mUserProfile.getPhoneNumber());

            mCompanyName.setText(mUserProfile.getCompanyName());

            // The default country is replaced only when the profile has a home address.
            AddressEntry addressEntry = mUserProfile.getHomeAddress();
            if (addressEntry != null) {
                mAddressView.setAddressEntry(addressEntry);
                mCountry = addressEntry.getCountry();
                mCountryCode = addressEntry.getCountryCode();
            }
        }

        String[] titleArray = getResources().getStringArray(R.array.title_array);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(getBaseActivity(),
                android.R.layout.simple_spinner_item, titleArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The title adapter is wrapped in EmptyItemSpinnerAdapter together with the spinner_title
        // string.
        mSpinnerTitle.setAdapter(new EmptyItemSpinnerAdapter(spinnerArrayAdapter, getString(R.string.spinner_title)));

        // This runs after the profile values are applied, so a country picked before recreation
        // wins over the profile's country. Only the code key is checked, and both values are read
        // back.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_COUNTRY_CODE)) {
            mCountry = savedInstanceState.getString(STATE_COUNTRY);
            mCountryCode = savedInstanceState.getString(STATE_COUNTRY_CODE);
        }

        // The address view is updated once all sources of the country have been applied.
        mAddressView.setCountry(mCountry, mCountryCode);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity without Callbacks fails at once rather than later on a click.
        if (!(activity instanceof Callbacks)) {
            throw new UnsupportedOperationException("Activity must implement BidderRegistrationFragment.Callbacks");
        }

        mCallbacks = (Callbacks)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so no call reaches a detached activity; onClick and goToNextPage both check for
        // null.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_COUNTRY, mCountry);
        outState.putString(STATE_COUNTRY_CODE, mCountryCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 159 matches the request code used in onClick. A cancelled pick leaves the current
        // country unchanged.
        if (requestCode == 159 && resultCode == Activity.RESULT_OK) {
            mCountry = data.getStringExtra("key_country_name");
            mCountryCode = data.getStringExtra("key_country_code");

            mAddressView.setCountry(mCountry, mCountryCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clicks on the country field come from the address view through
            // setCountryClickListener. The picker opens only while the fragment is attached.
            case R.id.txtCountry: {
                if (mCallbacks != null) {
                    Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                    startActivityForResult(intent, 159);
                }
            } break;

            case R.id.btnNext: {
                goToNextPage();
            } break;
        }
    }

    private void goToNextPage() {
        boolean isValid = validateFields();

        if (isValid) {
            UpdateCustomerRequest updateCustomerRequest = new UpdateCustomerRequest();
            updateCustomerRequest.given_name = mTxtFirstName.getText().toString();
            updateCustomerRequest.family_name = mTxtLastName.getText().toString();
            updateCustomerRequest.company_name = mCompanyName.getText().toString();
            updateCustomerRequest.phone_number = mTxtPhone.getText().toString();
            // The title is set only when the spinner has a selection. Its position is passed to
            // SpinnerTitleLanguageUtil; otherwise the request's title keeps its default.
            if (mSpinnerTitle.getSelectedItem() != null) {
                updateCustomerRequest.title = SpinnerTitleLanguageUtil.getTitle(mSpinnerTitle.getSelectedItemPosition());
            }

            AddressEntry addressEntry = mAddressView.getAddressEntry();
            // The address is named after the first name, and the stored country overrides whatever
            // the address view holds.
            addressEntry.setAddressName(mTxtFirstName.getText().toString());
            addressEntry.setCountry(mCountry);
            addressEntry.setCountryCode(mCountryCode);

            if (mCallbacks != null) {
                mCallbacks.onNextClick(updateCustomerRequest, addressEntry);
            }
        }
    }

    /**
     * Checks first name, then last name, then phone, stopping at the first empty one, so only one
     * error appears at a time. The address view is validated only when all three are filled.
     * Company name is never required, and the context is cast to Activity for setError.
     */
    private boolean validateFields() {
        boolean ret = true;
        if (ValidateUtil.validateTextFieldNonEmpty(mTxtFirstName) == false) {
            ValidateUtil.setError((Activity) getContext(), mTxtFirstName, getString(R.string.bidder_registration_first_name_required));
            ret = false;
        } else if (ValidateUtil.validateTextFieldNonEmpty(mTxtLastName) == false) {
            ValidateUtil.setError((Activity) getContext(), mTxtLastName, getString(R.string.bidder_registration_last_name_required));
            ret = false;
        } else if (ValidateUtil.validateTextFieldNonEmpty(mTxtPhone) == false) {
            ValidateUtil.setError((Activity) getContext(), mTxtPhone, getString(R.string.bidder_registration_phone_required));
            ret = false;
        } else {
            ret = mAddressView.validateFields();
        }

        return ret;
    }

}
