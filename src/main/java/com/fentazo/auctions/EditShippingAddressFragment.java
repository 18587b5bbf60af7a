/*
 * Shows a form filled from a customer record (given name, family name, email, phone and an
 * address). On save it sends a customer update request and the edited address to the hosting
 * activity through AuthListener. The record comes from the arguments or from saved state in
 * onCreate, and the views are bound and filled in onActivityCreated. The country field opens a
 * picker activity whose result goes back into the AddressView. onAttach requires the activity to
 * implement AuthListener, and onDetach clears that reference.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseFragment;

public class EditShippingAddressFragment extends BaseFragment implements View.OnClickListener {

    public static final String SCREEN_NAME = "EditShippingAddressFragment";
	/**
	 * Bundle key used for the arguments, for saved state and for reading both back in onCreate.
	 */
	public static final String KEY_USER_RECORD = "user_record";
    
	private AuthListener mAuthListener;
    private AddressView mAddressView;
    private EditText mName;
    private EditText mSurname;
    private EditText mPhone;
    private EditText mEmail;

    private CustomerDetailRecord mUserRecord;

    public static EditShippingAddressFragment newInstance(CustomerDetailRecord record){
        EditShippingAddressFragment fragment = new EditShippingAddressFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_USER_RECORD, record);
        fragment.setArguments(b);
        return fragment;
    }

	@Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // A host that does not implement AuthListener fails here with its class name in the
            // message.
            mAuthListener = (AuthListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName()
                    + " must implement " + AuthListener.class.getSimpleName());
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments; both store the record under the same key.
		Bundle args = savedInstanceState!=null?savedInstanceState:getArguments();
		if (args != null) {
			mUserRecord = args.getParcelable(KEY_USER_RECORD);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_shipping_address, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((BaseActivity)getActivity()).getSupportActionBar().setTitle(R.string.edit_shipping_address);

        mName = (EditText) findViewById(R.id.edit_shipping_address_name);
        // The record is dereferenced without a check here, so the fragment needs a non-null record
        // from newInstance or from saved state.
        mName.setText(mUserRecord.getGivenName());
        
        mSurname = (EditText) findViewById(R.id.edit_shipping_address_surname);
        mSurname.setText(mUserRecord.getFamilyName());
       
        mEmail = (EditText) findViewById(R.id.edit_shipping_address_email);
        mEmail.setText(mUserRecord.getEmail());
        
        mPhone= (EditText) findViewById(R.id.edit_shipping_address_phone);
        mPhone.setText(mUserRecord.getPhoneNumber());
        
        mAddressView = (AddressView)findViewById(R.id.edit_shipping_address_address_view);
        // The shipping address is shown when the record has one; otherwise the home address is the
        // starting value.
        mAddressView.setAddressEntry(
                mUserRecord.getShippingAddress()!=null?
                        mUserRecord.getShippingAddress()
                        :mUserRecord.getHomeAddress());
        
        mAddressView.setCountryClickListener(this);
        
        findViewById(R.id.edit_shipping_address_save).setOnClickListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_USER_RECORD, mUserRecord);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that the fragment keeps no reference to the detached activity.
		mAuthListener = null;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Matches the request code that onClick uses to start SelectCountryActivity; the
                // country name and code are read from the returned extras.
                case 159: {
                    String countryName = data.getStringExtra("key_country_name");
                    String countryCode = data.getStringExtra("key_country_code");
                    mAddressView.setCountry(countryName, countryCode);
                }
            }
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_shipping_address_save:
					UpdateCustomerRequest updateCustomerRequest = new UpdateCustomerRequest();
					String surname = mSurname.getText().toString();
					String name = mName.getText().toString();

					updateCustomerRequest.given_name = name;
					updateCustomerRequest.family_name = surname;
					// Only the names and the phone number go into the request; the email field is
					// displayed but not read back.
					updateCustomerRequest.phone_number = mPhone.getText().toString();

                    // Nothing is sent while the AddressView fields fail validation; otherwise the
                    // request and the address entry are passed separately.
                    if (mAddressView.validateFields()){
                        mAuthListener.onAddShippingAddress(updateCustomerRequest, mAddressView.getAddressEntry());
                    }
			break;

        case R.id.txtCountry: {
            Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
            startActivityForResult(intent, 159);
            break;
        }
		}
	}

}
