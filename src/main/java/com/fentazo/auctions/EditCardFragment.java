/*
 * Lets the user edit a stored credit card's expiry, owner name and billing address, then hands the
 * result to the hosting activity. The card and the shipping address arrive as parcelables, from
 * the arguments or from saved state, in onCreate. The views are wired and filled in
 * onActivityCreated, and a submit or delete click reads the widgets back and calls the
 * EditCardListener that the activity must implement. A switch decides whether the billing address
 * comes from the passed shipping address or from the editable AddressView, which is hidden while
 * the switch is on. The country field opens a picker activity, and its result is written back into
 * the AddressView.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
* fragment to edit credit card
*/
public class EditCardFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String SCREEN_NAME = "EditCardScreen";
	
	/**
	 * Bundle keys shared by newInstance, onCreate and onSaveInstanceState, so arguments and saved
	 * state are read by the same code.
	 */
	public static final String KEY_CREDIT_CARD="key_credit_card";
	public static final String KEY_SHIPPING_ADDRESS="key_shipping_address";
	
	private CreditCardEntry mCreditCardEntry;
	private AddressEntry mShippingAddress;
	
	/**
	 * Assigned in onAttach; every update or removal leaves this fragment through it.
	 */
	private EditCardListener mListener;   
	
	private TextView mCardName;
	private EditText mCardOwnerName;
	private Switch mUseShippingAddress;
	private AddressView mAddressView;
	private Spinner mMonthSpinner;
	private Spinner mYearsSpinner;
	
	/**
	 * Either entry may be null; when the card is null, fillViewsFromCardEntry leaves the views
	 * unfilled.
	 */
	public static EditCardFragment newInstance(CreditCardEntry creditCardEntry, AddressEntry shippingAddress) {
		EditCardFragment fragment = new EditCardFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_CREDIT_CARD, creditCardEntry);
		args.putParcelable(KEY_SHIPPING_ADDRESS, shippingAddress);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that lacks the interface fails here at attach time, with its class name
		// in the message, rather than at the first click.
		try {
            mListener = (EditCardListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName()
                    + " must implement " + EditCardListener.class.getSimpleName());
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments, so after recreation the fragment reads
		// what onSaveInstanceState wrote under the same keys.
		Bundle args = savedInstanceState!=null?savedInstanceState:getArguments();
		if (args != null) {
			mCreditCardEntry = args.getParcelable(KEY_CREDIT_CARD);
			mShippingAddress = args.getParcelable(KEY_SHIPPING_ADDRESS);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_card, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity)getActivity()).getSupportActionBar().setTitle(R.string.edit_card);
		
		mUseShippingAddress = (Switch)findViewById(R.id.registrationUseShippingAddress);
		mAddressView = (AddressView)findViewById(R.id.addressView);

		mAddressView.setCountryClickListener(this);
        // The listener is registered before the switch is set, so the setChecked call below,
        // whenever it changes the state, already runs onCheckedChanged and hides the address form.
        mUseShippingAddress.setOnCheckedChangeListener(this);
		
		mUseShippingAddress.setChecked(true);
		
		mCardOwnerName = (EditText)findViewById(R.id.edit_card_owner_name);
		mCardName = ((TextView)findViewById(R.id.edit_card_name));
		
		prepareDeleteButton();
		prepareSubmitButton();
		// Both spinners must hold their items before fillViewsFromCardEntry, because it selects
		// entries by index into their adapters.
		prepareMonthSpinner();
		prepareYearsSpinner();

		fillViewsFromCardEntry();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the country as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 159 is the request code that onClick passes when it starts
                // SelectCountryActivity; the picker returns the name and the code under these
                // extra keys.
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
		// The keyboard is hidden on every click before the id is dispatched.
		Utils.hideSoftKeyboard(getActivity(), v);
		switch (v.getId()) {
		case R.id.edit_card_btn_delete:
			removeCreditCard();
			break;
		case R.id.edit_card_btn_submit:
			updateCreditCard();
			break;
        case R.id.txtCountry: {
            Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
            startActivityForResult(intent, 159);
            break;
        }
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that onCreate reads in preference to the arguments.
		outState.putParcelable(KEY_CREDIT_CARD, mCreditCardEntry);
		outState.putParcelable(KEY_SHIPPING_ADDRESS, mShippingAddress);
		super.onSaveInstanceState(outState);
	}

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means the shipping address is used, so the manual billing form is removed from
		// the layout (GONE takes no space); unchecked shows it again.
		int visibility = isChecked?View.GONE:View.VISIBLE;
		mAddressView.setVisibility(visibility);
	}
    
	private void prepareDeleteButton(){
		View v = findViewById(R.id.edit_card_btn_delete);
		// The button label is uppercased at runtime.
		textToUpperCase((TextView)v);
		v.setOnClickListener(this);
	}
	
	private void prepareSubmitButton(){
		View v = findViewById(R.id.edit_card_btn_submit);
		textToUpperCase((TextView)v);
		v.setOnClickListener(this);
	}

	private void prepareMonthSpinner(){
		mMonthSpinner = (Spinner)findViewById(R.id.edit_card_spinner_month);
		
		//list of months
		String[] months = (new DateFormatSymbols()).getMonths();
		ArrayAdapter<String> monthsAdapter =
		        new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, months);
		monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonthSpinner.setAdapter(monthsAdapter);
	}
	
	private void prepareYearsSpinner(){
		mYearsSpinner = (Spinner)findViewById(R.id.edit_card_spinner_year);
		
		List<String> years = new ArrayList<>();
		// Years run from the current year Y up to, but not including, Y+15, so position p stands
		// for year Y+p; for example, Y..Y+14 gives 15 entries.
		int miYear = getMinExpYear();
		int maxYear = getMaxExpYear();

		for (int i = miYear; i < maxYear; i++){
			years.add(String.valueOf(i));
		}
		
		ArrayAdapter<String> yearsAdapter =
		        new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, years);
		yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYearsSpinner.setAdapter(yearsAdapter);
	}
	
	
	private void fillViewsFromCardEntry(){
		if (mCreditCardEntry!=null){
			int miYear = getMinExpYear();
			int maxYear = getMaxExpYear();
			// The position is the expiry year minus the minimum, so an expiry of Y+3 selects index
			// 3; a year below the range keeps the spinner's default first item.
			if (mCreditCardEntry.getExpYear()>=miYear&&mCreditCardEntry.getExpYear()<=maxYear){
				mYearsSpinner.setSelection(mCreditCardEntry.getExpYear()-miYear);
			}
			
			// Card months 1-12 map to spinner positions 0-11; for example, month 5 selects index
			// 4.
			mMonthSpinner.setSelection(mCreditCardEntry.getExpMonth() - 1);
			mCardOwnerName.setText(mCreditCardEntry.getOwnerName());
			mCardName.setText(mCreditCardEntry.getCardInfo());
			prepareAddressView();
		}
	}

	/**
	 * Copies the card's flat billing fields into an AddressEntry so that AddressView can display
	 * them; the card's city goes into locality.
	 */
	private void  prepareAddressView(){
		AddressEntry billingAddress = new AddressEntry();
		billingAddress.setAddressLine1(mCreditCardEntry.getAddress());
		billingAddress.setState(mCreditCardEntry.getAddressState());
		billingAddress.setPostalCode(mCreditCardEntry.getAddressZip());
		billingAddress.setCountry(mCreditCardEntry.getAddressCountry());
		billingAddress.setLocality(mCreditCardEntry.getAddressCity());
		mAddressView.setAddressEntry(billingAddress);
	}
	
	private void updateCreditCard(){
		// The request is built from the existing card entry, and the fields below then overwrite
		// its address, expiry and name.
		EditCreditCardRequest request =	new EditCreditCardRequest(mCreditCardEntry);

		AddressEntry addressEntry;

		// With the switch on, the passed shipping address is sent even if the hidden AddressView
		// holds edits; if the chosen entry is null, the address fields keep whatever the request
		// constructor set.
		if (mUseShippingAddress.isChecked()){
			addressEntry = mShippingAddress;
		} else {
			addressEntry = mAddressView.getAddressEntry();
		};

		if (addressEntry!=null){
			request.address_line1 = addressEntry.getAddressLine1();
			request.address_city = addressEntry.getLocality();
			request.address_zip = addressEntry.getPostalCode();
			request.address_state = addressEntry.getState();
			request.address_country = addressEntry.getCountry();
		}

		//spinner positions start from 0, card months from 1
		request.exp_month = mMonthSpinner.getSelectedItemPosition() + 1;
		// The selected item is one of the year strings built in prepareYearsSpinner, so parsing it
		// gives the year directly.
		request.exp_year = Integer.parseInt((String)mYearsSpinner.getSelectedItem());
		request.name = mCardOwnerName.getText().toString();

		// The card id is taken from the original entry, not from the request.
		mListener.onUpdateCard(request, mCreditCardEntry.getCreditCardId());
	}

	private void removeCreditCard(){
		mListener.onRemoveCard(mCreditCardEntry.getCreditCardId());
	}
	
	private void textToUpperCase(TextView tv){
		tv.setText(tv.getText().toString().toUpperCase());
	}
	
	/**
	 * Implemented by the host activity, which receives either the built request or only the id of
	 * the card to remove.
	 */
	public interface EditCardListener {
		void onUpdateCard(EditCreditCardRequest request, String creditCartId);
		void onRemoveCard(String creditCartId);
	}
	
	private int getMaxExpYear(){
		// Fifteen years past the minimum, which is used as the exclusive end of the year list.
		return getMinExpYear()+15;
	}
	
	private int getMinExpYear(){
		// Reads the current year from the default calendar at each call; prepareYearsSpinner and
		// fillViewsFromCardEntry each call it, so both use the same base year.
		final Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}
}
