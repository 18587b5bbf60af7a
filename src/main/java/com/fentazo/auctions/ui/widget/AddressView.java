/*
 * Edits a postal address and converts between the form and an AddressEntry. The country drives the
 * form: the United States and Canada, matched by their localized display names, get a state
 * spinner over a US or Canadian array, and any other country gets a free-text state field. The
 * postal-code hint follows the same choice. setAddressEntry fills the fields and turns a stored
 * state abbreviation into the spinner's full name; getAddressEntry validates, builds a new entry
 * and turns the spinner's name back into an abbreviation. Country changes come in through
 * setCountry, and clicks on the country label go to the listener set by setCountryClickListener.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.EmptyItemSpinnerAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.StateAbbreviationConverter;
import com.fentazo.auctions.util.ValidateUtil;

import java.util.Locale;

public class AddressView extends LinearLayout {

	private EditText mTxtAddressLine1;
	private EditText mTxtAddressLine2;
	private EditText mTxtAddressCity;
	private EditText mTxtAddressPostalCode;
	private EditText mTxtAddressState;
	private TextView mTxtCountry;
	private Spinner mSpinnerState;

	/**
	 * Localized display name such as Locale.US.getDisplayCountry(); every US/Canada check compares
	 * against these names, so they follow the device language.
	 */
	private String mCountry;
	private String mCountryCode;

	private Context mContext;

	/**
	 * Resource id of the state array now in the spinner; 0 until the first setProperStatesArray
	 * call.
	 */
	private int mArrayId;

	public AddressView(Context context) {
		this(context, null, 0);
	}

	public AddressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.view_address_fields, this, true);
        mTxtAddressLine1 = (EditText) v.findViewById(R.id.txtAddressLine1);
        mTxtAddressLine2 = (EditText) v.findViewById(R.id.txtAddressLine2);
        mTxtAddressCity = (EditText) v.findViewById(R.id.txtCity);
        mTxtAddressState = (EditText) v.findViewById(R.id.txtState);
        mTxtAddressPostalCode = (EditText) v.findViewById(R.id.txtPostalCode);
        mTxtCountry = (TextView) v.findViewById(R.id.txtCountry);
        mSpinnerState = (Spinner) v.findViewById(R.id.spinnerState);
        
        // mContext and the default country must be set before setProperStatesArray, which builds
        // the adapter from mContext and reads mCountry through getProperArrayId.
        mContext = context;
        mCountry = Locale.US.getDisplayCountry();
        mCountryCode = Locale.US.getCountry();
        setProperPostalCodeHint();
        setProperStatesArray();
	}

	public void setCountry(String country, String countryCode) {
		mCountry = country;
		// A null country falls back to the United States name; a null code is kept as is and only
		// defaulted in getAddressEntry.
		if (mCountry == null) {
			mCountry = Locale.US.getDisplayCountry();
		}
		mCountryCode = countryCode;
		setProperStatesArray();
		setSpinnerVisible(mCountry);
		setProperPostalCodeHint();
	}

	public void setAddressEntry(AddressEntry addressEntry) {
		if (addressEntry != null) {
			// When the second line field is hidden, both lines are merged into line one with a
			// slash, e.g. "12 Main St" and "Apt 4" become "12 Main St/Apt 4".
			if(mTxtAddressLine2.getVisibility() == View.VISIBLE){
				mTxtAddressLine1.setText(addressEntry.getAddressLine1());
				if(addressEntry.getAddressLine2() != null){
					mTxtAddressLine2.setText(addressEntry.getAddressLine2());
				}
			}else{
				String addressLine = addressEntry.getAddressLine1();
				addressLine += (addressEntry.getAddressLine2() != null?"/"+addressEntry.getAddressLine2():"");
				mTxtAddressLine1.setText(addressLine);
			}
			mTxtAddressCity.setText(addressEntry.getLocality());
			
			mCountry = addressEntry.getCountry();
			mCountryCode = addressEntry.getCountryCode();
			// With no country name but a code, the name is derived from the code, e.g. code "CA"
			// gives the localized name of Canada.
			if ((mCountry == null || TextUtils.isEmpty(mCountry))
					&& mCountryCode != null) {
				mCountry = new Locale("", mCountryCode).getDisplayCountry();
			}
			// The states array and spinner visibility must match the new country before stateIndex
			// looks up a position.
			setProperStatesArray();
			setSpinnerVisible(mCountry);
			mTxtCountry.setText(mCountry);
			
			if (mCountry != null && shouldUseStateSpinner()) {
				StateAbbreviationConverter abbr = new StateAbbreviationConverter(
						mContext,
						mCountry.equals(Locale.CANADA.getDisplayCountry()));
				// The stored state is normally an abbreviation; when the converter has no match,
				// the stored value itself is searched for as a full name.
				String state = abbr.getState(addressEntry.getState());
				if (state == null) {
					state = addressEntry.getState();
				}
				mSpinnerState.setSelection(stateIndex(state));
			} else {
				mTxtAddressState.setText(addressEntry.getState());
			}
			mTxtAddressPostalCode.setText(addressEntry.getPostalCode());
		}
	}
	
	public AddressEntry getAddressEntry() {
		AddressEntry addressEntry = null;
		// Returns null when a field fails validation; the failing field then shows its error.
		if (validateFields()) {
			addressEntry = new AddressEntry();
			addressEntry.setType("home");
			String address = mTxtAddressLine1.getText().toString();
			addressEntry.setAddressLine1(address);
			address = mTxtAddressLine2.getText().toString();
			addressEntry.setAddressLine2(address);
			String city = mTxtAddressCity.getText().toString();
			addressEntry.setLocality(city);
			if (mCountry == null) {
				mCountry = Locale.US.getDisplayCountry();
			}
			StateAbbreviationConverter abbr = new StateAbbreviationConverter(
					mContext,
					mCountry.equals(Locale.CANADA.getDisplayCountry()));
			// Spinner states are stored as abbreviations, free-text states as typed.
			String state = shouldUseStateSpinner() ? mSpinnerState
							.getSelectedItem().toString() : mTxtAddressState.getText()
							.toString();
			addressEntry.setState(shouldUseStateSpinner() ? abbr
					.getAbbreviation(state) : state);
			String postal = mTxtAddressPostalCode.getText().toString();
			addressEntry.setPostalCode(postal);
			if (mCountryCode == null) {
				mCountryCode = Locale.US.getCountry();
			}
			String cntryCode = mCountryCode;
			addressEntry.setCountryCode(cntryCode);
			// The country name is taken from the label's text rather than from mCountry.
			String country = mTxtCountry.getText().toString();
			addressEntry.setCountry(country);
		}
		return addressEntry;
	}
	
	public void setCountryClickListener(OnClickListener listener) {
		mTxtCountry.setOnClickListener(listener);
	}
	
	/**
	 * Checks the address line, city, postal code and then, when the spinner applies, the state,
	 * stopping at the first failure. Line two and a free-text state are optional. getContext()
	 * must be an Activity for the error calls. mCountry is defaulted before the state check
	 * because shouldUseStateSpinner dereferences it.
	 */
	public boolean validateFields(){
		if (!ValidateUtil
				.validateTextFieldNonEmpty(mTxtAddressLine1)) {
			ValidateUtil.setError((Activity)getContext(), mTxtAddressLine1,
				getContext().getString(
						R.string.address_view_address_required));
				return false;
		}
		if (!ValidateUtil.validateTextFieldNonEmpty(mTxtAddressCity)) {
			ValidateUtil.setError((Activity)getContext(), mTxtAddressCity, getContext()
					.getString(R.string.address_view_city_required));
			return false;
		}
		if (mCountry == null) {
			mCountry = Locale.US.getDisplayCountry();
		}
		if (!ValidateUtil.validateTextFieldNonEmpty(mTxtAddressPostalCode)) {
			ValidateUtil.setError((Activity)getContext(), mTxtAddressPostalCode, getContext()
					.getString(R.string.address_view_postalcode_required));
			return false;
		}
		if (mSpinnerState.getSelectedItem() == null
				&& shouldUseStateSpinner()) {
			ValidateUtil
					.setError((Activity)getContext(), mSpinnerState,
							getContext()
									.getString(
											R.string.address_view_select_state_required));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Case-insensitive search of the current array. Returns the array index plus one, so a match
	 * at index 0 gives spinner position 1, or -1 when nothing matches.
	 */
	private int stateIndex(String state) {
		setProperStatesArray();
		String[] states = getResources().getStringArray(mArrayId);
		int i = 0;
		boolean found = false;
		String s;
		while (i < states.length && !found) {
			s = states[i];
			if (s.equalsIgnoreCase(state)) {
				found = true;
			} else {
				i++;
			}
		}
		if (found) {
			return i + 1;
		} else {
			return -1;
		}
	}
	
	private void setSpinnerVisible(String country) {
		// A null country changes nothing; otherwise the label is updated and exactly one of
		// spinner and text field is shown.
		if (country != null) {
			mTxtCountry.setText(country);
			if (!country.equals(Locale.US.getDisplayCountry())
					&& !country.equals(Locale.CANADA.getDisplayCountry())) {
				mSpinnerState.setVisibility(GONE);
				mTxtAddressState.setVisibility(VISIBLE);
			} else {
				mSpinnerState.setVisibility(VISIBLE);
				mTxtAddressState.setVisibility(GONE);
			}
		}
	}

	private void setProperStatesArray() {
		// The adapter is rebuilt only when the array changes, so the current selection survives a
		// switch within the same group. mArrayId starts at 0, which no resource id uses, so the
		// first call always installs an adapter.
		if (mArrayId != getProperArrayId()) {
			mArrayId = getProperArrayId();
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(mContext, mArrayId,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerState
					.setAdapter(new EmptyItemSpinnerAdapter(adapter, getContext().getString(R.string.spinner_state)));
		}
	}

	private int getProperArrayId() {
		// Any country other than Canada, including null, uses the US states array.
		int arrayId = R.array.states;
		if (mCountry != null) {
			if (mCountry.equals(Locale.CANADA.getDisplayCountry())) {
				arrayId = R.array.states_canada;
			}
		}
		return arrayId;
	}
	
	private void setProperPostalCodeHint() {
		// mCountry must be non-null here.
		if (mCountry.equals(Locale.US.getDisplayCountry())) {
			mTxtAddressPostalCode.setHint(getContext().getString(
					R.string.registration_address_zip_code));
		} else {
			mTxtAddressPostalCode.setHint(getContext().getString(
					R.string.registration_address_postal_code));
		}
	}
	
	/**
	 * Like the hint, this dereferences mCountry, so callers depend on it having been defaulted
	 * first.
	 */
	public boolean shouldUseStateSpinner() {
		return mCountry.equals(Locale.US.getDisplayCountry())
				|| mCountry.equals(Locale.CANADA.getDisplayCountry());
	}
	
}
