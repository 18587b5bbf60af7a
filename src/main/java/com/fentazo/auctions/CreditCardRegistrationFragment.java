/*
 * Collects a payment card and billing address, validates them and hands a Stripe Card plus an
 * AddressEntry to the host activity. The card number can be typed, and a watcher then adds a space
 * after every four digits. It can also be scanned with card.io, whose result fills the fields and
 * is kept so its full number is used at submit time. A country picker activity and saved instance
 * state feed mCountry and mCountryCode into the address view. The add button runs register, which
 * calls validateFields and then rebuilds the same values for Callbacks.onSubmitCreditCardClick.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.adapter.EmptyItemSpinnerAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ValidateUtil;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Handles its own clicks (scan label, add button, and the country field routed from the address
 * view) and the shipping-address switch. The switch state decides whether the separate address
 * view is shown and checked.
 */
public class CreditCardRegistrationFragment
        extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = CreditCardRegistrationFragment.class.getSimpleName();
    private static final String STATE_COUNTRY = TAG + ".country";
    private static final String STATE_COUNTRY_CODE = TAG + ".countryCode";
    private static final String ARG_ADDRESS = TAG + ".addressEntry";
    private static final String ARG_UPDATE_CUSTOMER_REQUEST = TAG + ".updateCustomerRequest";

    /**
     * Request code for the card.io scan; the country picker uses 159, and onActivityResult tells
     * the two results apart by these codes.
     */
    private static final int SCAN_CARD_REQUEST_CODE = 100;

    // Store instance variables
    private Spinner mSpinnerCreditCardExpirationMonth;
    private Spinner mSpinnerCreditCardExpirationYear;
    private TextView mTxtCreditCard;
    private TextView mTxtCreditCardCVV;
    private TextView mTxtCardholderName;
    private AddressView mAddressView;

    private Switch mUseShippingAddress;

    /**
     * Stays null when the host activity does not implement Callbacks; register then builds the
     * card but delivers nothing.
     */
    private Callbacks mCallbacks;

    /**
     * Filled from saved state first, then from the argument address only where still null, and
     * overwritten by any later picker result.
     */
    private String mCountry;
    private String mCountryCode;

    /**
     * Last card.io result, set at the end of processScanResult and cleared by the number watcher
     * on any edit, so a typed change replaces the scanned number at submit.
     */
    private CreditCard mCardScanResult;

    /**
     * Implemented by the host activity, which onAttach picks up; register is the caller of
     * onSubmitCreditCardClick.
     */
    public interface Callbacks {
        void onScanCreditCardClick();
        void onSubmitCreditCardClick(AddressEntry addressEntry, Card creditCard);
    }

    // newInstance constructor for creating fragment with arguments
    public static CreditCardRegistrationFragment newInstance(UpdateCustomerRequest updateCustomerRequest, AddressEntry addressEntry) {
        // Both values are parceled into the arguments; onCreateView reads them back, using the
        // address to prefill the address view and country and the request to prefill the
        // cardholder name.
        CreditCardRegistrationFragment frag = new CreditCardRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ADDRESS, addressEntry);
        bundle.putParcelable(ARG_UPDATE_CUSTOMER_REQUEST, updateCustomerRequest);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Credit Card";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the country is saved here; onCreateView restores it ahead of the argument address
        // so a picker choice survives recreation.
        outState.putString(STATE_COUNTRY, mCountry);
        outState.putString(STATE_COUNTRY_CODE, mCountryCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_credit_card_reg, container, false);

        View v = root.findViewById(R.id.lblScanCreditCard);
        v.setOnClickListener(this);
        root.findViewById(R.id.btnAddCard).setOnClickListener(this);

        mAddressView = (AddressView) root.findViewById(R.id.addressView);
        mAddressView.setCountryClickListener(this);
        // Restores only when a code was saved; otherwise the country falls back to the argument
        // address below.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_COUNTRY_CODE) != null) {
            mCountry = savedInstanceState.getString(STATE_COUNTRY);
            mCountryCode = savedInstanceState.getString(STATE_COUNTRY_CODE);
            mAddressView.setCountry(mCountry, mCountryCode);
        }
        UpdateCustomerRequest updateCustomerRequest = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            AddressEntry addressEntry = (AddressEntry) bundle.get(ARG_ADDRESS);
            updateCustomerRequest = (UpdateCustomerRequest) bundle.get(ARG_UPDATE_CUSTOMER_REQUEST);

            if (addressEntry != null) {
                // Saved values take precedence; the argument address only fills a country name or
                // code that is still null.
                if (mCountry == null) {
                    mCountry = addressEntry.getCountry();
                }
                if (mCountryCode == null) {
                    mCountryCode = addressEntry.getCountryCode();
                }

                mAddressView.setAddressEntry(addressEntry);
                mAddressView.setCountry(mCountry, mCountryCode);
            }
        }

        mTxtCardholderName = (TextView)root.findViewById(R.id.txtCardholderName);
        if (updateCustomerRequest != null) {
            // Prefills the cardholder name as given name, one space, family name.
            mTxtCardholderName.setText(String.format("%s %s", updateCustomerRequest.given_name, updateCustomerRequest.family_name));
        }

        mTxtCreditCard = (TextView)root.findViewById(R.id.txtCreditCardNumber);
        // Groups the card number digits in blocks of four separated by spaces
        final TextWatcher namethewatcher = new TextWatcher(){
            // Text after the previous pass; a shorter current text means the user deleted
            // characters.
            private String mLastText;
            public void afterTextChanged(Editable en){
                // The watcher detaches itself while editing so its own setText or append does not
                // re-enter afterTextChanged, and it reattaches below.
                mTxtCreditCard.removeTextChangedListener(this);
                // Any change to the number, including the setText in processScanResult, drops the
                // stored scan; processScanResult sets it again afterwards.
                mCardScanResult = null;
                String curText = mTxtCreditCard.getText().toString();
                LogUtil.LOGD(TAG, "afterTextChanged");
                // On deletion, a trailing space left behind is removed: "1234 5" shortened to
                // "1234 " becomes "1234", so the next backspace removes a digit.
                if (mLastText != null && mLastText.length() > curText.length()){
                    int index2 = curText.lastIndexOf(" ");
                    if (curText.length() > 0 && index2 == curText.length()-1){

                        mTxtCreditCard.setText(curText.substring(0, curText.length()-1));
                    }
                } else{
                    // While typing, a space is appended each time the digit count reaches a
                    // multiple of four, e.g. typing the eighth digit turns "1234 5678" into "1234
                    // 5678 ".
                    String notSpacedText = curText.replace(" ", "");
                    if (notSpacedText.length() % 4 == 0) {
                        LogUtil.LOGD(TAG, "append");
                        mTxtCreditCard.append(" ");
                    }
                }
                mTxtCreditCard.addTextChangedListener(this);

                // Recorded after the watcher's own edits so the next comparison sees the formatted
                // text.
                mLastText = mTxtCreditCard.getText().toString();
            }
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        };
        mTxtCreditCard.addTextChangedListener(namethewatcher);

        mTxtCreditCardCVV = (TextView)root.findViewById(R.id.txtCreditCardCVV);

        mSpinnerCreditCardExpirationMonth = (Spinner)root.findViewById(R.id.spinnerCreditCardExpirationMonth);
        mSpinnerCreditCardExpirationYear = (Spinner)root.findViewById(R.id.spinnerCreditCardExpirationYear);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country result is read only with RESULT_OK; the scan branch runs for every other
        // result code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 159) {
                mCountry = data.getStringExtra("key_country_name");
                mCountryCode = data.getStringExtra("key_country_code");
                mAddressView.setCountry(mCountry, mCountryCode);
            }

        } else {
            if (requestCode == SCAN_CARD_REQUEST_CODE) {

                // A scan result is processed only when the intent carries card.io's scan-result
                // extra.
                if( data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT) ) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                    processScanResult(scanResult);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);

        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.registration_credit_card);

        // The listener is attached before setChecked(true) so a change to checked runs
        // onCheckedChanged and hides the address view.
        mUseShippingAddress = (Switch) findViewById(R.id.registrationUseShippingAddress);
        mUseShippingAddress.setOnCheckedChangeListener(this);
        mUseShippingAddress.setChecked(true);

        // Set up month adapter
        String[] months = new DateFormatSymbols().getMonths();

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerCreditCardExpirationMonth.setAdapter(new EmptyItemSpinnerAdapter(monthAdapter, getString(R.string.credit_card_registration_month_placeholder)));

        // Set up year adapter
        CharSequence[] years = new CharSequence[15];
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year);
            year++;
        }
        ArrayAdapter<CharSequence> yearAdapter = new ArrayAdapter <CharSequence>(getActivity(), android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerCreditCardExpirationYear.setAdapter(new EmptyItemSpinnerAdapter(yearAdapter, getString(R.string.credit_card_registration_year_placeholder)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Use the container activity as callback only if it implements the callback interface.
        if (activity instanceof CreditCardRegistrationFragment.Callbacks) {
            mCallbacks = (CreditCardRegistrationFragment.Callbacks) activity;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lblScanCreditCard:
                scanCreditCard();
                break;
            case R.id.btnAddCard:
                register();
                break;
            case R.id.txtCountry:
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                // The same request code is matched in onActivityResult to read the chosen country
                // name and code.
                startActivityForResult(intent, 159);
                break;

            case R.id.lblTerms:
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                startActivity(i);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means the shipping address is used, so the separate address view is hidden and
        // validateFields skips its own field check.
        int visibility = isChecked ? View.GONE : View.VISIBLE;
        mAddressView.setVisibility(visibility);
    }

    public void processScanResult(CreditCard scanResult) {
        // Only the redacted number is displayed; the full number stays in the scan result, where
        // validateFields and register read it.
        String scanedCardNumber = scanResult.getRedactedCardNumber();
        if (scanedCardNumber != null) {
            mTxtCreditCard.setText(scanedCardNumber);
        }

        if (scanResult.isExpiryValid()) {
            // expiryMonth, 1 to 12, is used directly as the spinner position.
            mSpinnerCreditCardExpirationMonth.setSelection(scanResult.expiryMonth);

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // The year position is years from now plus one, so a card expiring two years from now
            // gives delta 2 and position 3.
            int expYearDelta = scanResult.expiryYear - year;
            mSpinnerCreditCardExpirationYear.setSelection(expYearDelta + 1);
        }


        if (scanResult.cvv != null) {
            // One asterisk per CVV digit, so a three-digit CVV shows "***".
            String hiddenCVV = "";
            for (int i = 0; i < scanResult.cvv.length(); i++) {
                hiddenCVV += "*";
            }
            mTxtCreditCardCVV.setText(hiddenCVV);
        }

        mTxtCardholderName.requestFocus();

        // Stored last, because the setText above has already run the number watcher, which clears
        // this field.
        mCardScanResult = scanResult;

    }

    private void scanCreditCard() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.appToken", getString(R.string.cardio_app_token));
        // Manual entry is suppressed and only expiry is required, so a result may lack a CVV or
        // postal code.
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        startActivityForResult(scanIntent, SCAN_CARD_REQUEST_CODE);
    }

    /**
     * Checks in order and stops at the first failure, with an error on that view. The order is:
     * separate address (only with the switch off), cardholder name, CVV, month, year, presence of
     * an address entry, then the card number through the Stripe Card check. Returns true only if
     * all pass.
     */
    private boolean validateFields() {
        boolean result = true;

        if (!mUseShippingAddress.isChecked()) {
            result = mAddressView.validateFields();
            if (!result) {
                return false;
            }
        }

        // The name is flagged only when it is empty and visible.
        if ( !ValidateUtil.validateTextFieldNonEmpty(mTxtCardholderName) && mTxtCardholderName.getVisibility() == View.VISIBLE ) {
            ValidateUtil.setError((Activity) getContext(), mTxtCardholderName,
                    getString(R.string.credit_card_registration_card_details_required));
            return false;
        }

        if ( !ValidateUtil.validateTextFieldNonEmpty(mTxtCreditCardCVV) ) {
            ValidateUtil.setError((Activity) getContext(), mTxtCreditCardCVV,
                    getString(R.string.credit_card_registration_cvv_required));
            return false;
        }

        if ( mSpinnerCreditCardExpirationMonth.getSelectedItem() == null) {
            ValidateUtil.setError((Activity) getContext(), mSpinnerCreditCardExpirationMonth,
                    getString(R.string.credit_card_registration_month_required));
            return false;
        }

        if ( mSpinnerCreditCardExpirationYear.getSelectedItem() == null ) {
            ValidateUtil.setError((Activity) getContext(), mSpinnerCreditCardExpirationYear,
                    getString(R.string.credit_card_registration_year_required));
            return false;
        }

        // Read even when the switch is on; a null entry fails validation either way.
        AddressEntry addressViewEntry = mAddressView.getAddressEntry();
        if ( addressViewEntry == null ) {
            ValidateUtil.setError((Activity) getContext(), mAddressView,
                    getString(R.string.credit_card_registration_address_required));
            return false;
        }

        String addressLine1 = addressViewEntry.getAddressLine1();
        String addressLine2 = addressViewEntry.getAddressLine2();
        String addressCity = addressViewEntry.getLocality();
        String addressState = addressViewEntry.getState();
        String addressPostalCode = addressViewEntry.getPostalCode();
        String addressCountry = addressViewEntry.getCountry();

        String creditCardOwner = mTxtCardholderName.getText().toString();
        String creditCardNumber;
        // A scanned number is preferred; otherwise the watcher's spaces are stripped, so "4242
        // 4242 " becomes "42424242".
        if (mCardScanResult != null) {
            creditCardNumber = mCardScanResult.cardNumber;
        } else {
            creditCardNumber = mTxtCreditCard.getText().toString().replace(" ", "");
        }

        String creditCardCVV = mTxtCreditCardCVV.getText().toString();
        Integer creditCardExpMonth, creditCardExpYear;

        try {
            // The month is the selected item id plus one, so id 0 gives 1; a year string that is
            // not numeric lands in the catch below.
            creditCardExpMonth = (int) mSpinnerCreditCardExpirationMonth.getSelectedItemId() + 1;
            creditCardExpYear = Integer.valueOf((String) mSpinnerCreditCardExpirationYear.getSelectedItem());
        }
        catch (NumberFormatException nfe) {
            LogUtil.LOGE(TAG, "Failed to interpret expiration month/year");
            CroutonWrapper.showAlert(getActivity(), R.string.credit_card_registration_failed_interpret_exp);

            result = false;
            return result;
        }

        Card creditCard = new Card(creditCardNumber, creditCardExpMonth, creditCardExpYear, creditCardCVV,
                creditCardOwner, addressLine1, addressLine2, addressCity, addressState, addressPostalCode, addressCountry);

        // The Card is built here only to run Stripe's number check; no other card field is checked
        // against it.
        if ( !creditCard.validateNumber() ) {
            ValidateUtil.setError((Activity) getContext(), mTxtCreditCard,
                    getString(R.string.credit_card_registration_wrong_card_number));
            result = false;
        }

        return result;
    }

    /**
     * Runs validateFields first, then rebuilds the same values on success. It copies the address
     * view's entry into a fresh AddressEntry typed "home" and passes that with the Card to the
     * host.
     */
    private void register() {
        boolean isValid = validateFields();

        if (isValid) {
            AddressEntry addressViewEntry = mAddressView.getAddressEntry();

            String addressLine1 = addressViewEntry.getAddressLine1();
            String addressLine2 = addressViewEntry.getAddressLine2();
            String addressCity = addressViewEntry.getLocality();
            String addressState = addressViewEntry.getState();
            String addressPostalCode = addressViewEntry.getPostalCode();
            String addressCountry = addressViewEntry.getCountry();

            AddressEntry addressEntry = new AddressEntry();
            addressEntry.setAddressName(addressViewEntry.getAddressName());
            addressEntry.setAddressLine1(addressLine1);
            addressEntry.setAddressLine2(addressLine2);
            addressEntry.setLocality(addressCity);
            addressEntry.setState(addressState);
            addressEntry.setPostalCode(addressPostalCode);
            // The AddressEntry receives the country code, while the Card receives the country name
            // from the same view entry.
            addressEntry.setCountryCode(addressViewEntry.getCountryCode());
            addressEntry.setType("home");

            String creditCardOwner = mTxtCardholderName.getText().toString();
            String creditCardNumber;
            if (mCardScanResult != null) {
                creditCardNumber = mCardScanResult.cardNumber;
            } else {
                creditCardNumber = mTxtCreditCard.getText().toString().replace(" ", "");
            }
            String creditCardCVV = mTxtCreditCardCVV.getText().toString();
            // Same derivation as in validateFields, which has already parsed these spinner values
            // successfully.
            Integer creditCardExpMonth = (int) mSpinnerCreditCardExpirationMonth.getSelectedItemId() + 1;
            Integer creditCardExpYear = Integer.valueOf((String) mSpinnerCreditCardExpirationYear.getSelectedItem());

            Card creditCard = new Card(creditCardNumber, creditCardExpMonth, creditCardExpYear, creditCardCVV,
                    creditCardOwner, addressLine1, addressLine2, addressCity, addressState, addressPostalCode, addressCountry);

            // Without a host implementing Callbacks, the submission is not delivered anywhere.
            if (mCallbacks != null) {
                mCallbacks.onSubmitCreditCardClick(addressEntry, creditCard);
            }
        }
    }
}
