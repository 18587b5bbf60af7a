/*
 * Third registration step: gathers payment card details, a billing address and a preferred payment
 * method, then passes an address, a Stripe Card and a method code to the hosting activity.
 * onActivityCreated looks up the views, sends clicks and the same-as-shipping switch to this
 * fragment, and fills the three spinners. The card can be typed or scanned with card.io. A scan
 * fills the visible fields and keeps the CreditCard result, whose full number then takes
 * precedence over the typed text. Next runs validateFields and then register(), which sends either
 * the shipping address from the arguments or the billing view's address, depending on the switch.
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

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.ValidateUtil;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class RegistrationThirdStepFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Same key the second step uses; register() reads the shipping address from here when the
     * switch is on.
     */
    public static final String ARG_SHIPPING_ADDRESS = "arg_shipping_address";
    /**
     * Keeps card.io results apart from the country picker's request code 159 in onActivityResult.
     */
    private static final int SCAN_CARD_REQUEST_CODE = 100;

    private UserRegistrationCallback mCallback;
    private Spinner mSpinnerCreditCardExpirationMonth;
    private Spinner mSpinnerCreditCardExpirationYear;
    private Switch mSwitchShippingAddress;
    private Spinner mSpinnerPrefPaymentMethod;
    private EditText mCreditCardNumber;
    private EditText mCardholderName;
    private EditText mCreditCardCVV;
    private AddressView mViewBillingAddress;

    /**
     * Non-null once a scan has been processed. From then on, validateFields and register() use its
     * full cardNumber instead of the text field, which holds only the redacted number.
     */
    private CreditCard mCardScanResult;

    public static RegistrationThirdStepFragment newInstance(AddressEntry addressEntry) {
        RegistrationThirdStepFragment fragment = new RegistrationThirdStepFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHIPPING_ADDRESS, addressEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return RegistrationThirdStepFragment.class.getSimpleName();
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
        return inflater.inflate(R.layout.fragment_registration_third_step, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSpinnerCreditCardExpirationMonth = (Spinner) findViewById(R.id
                .spinnerCreditCardExpirationMonth);
        mSpinnerCreditCardExpirationYear = (Spinner) findViewById(R.id
                .spinnerCreditCardExpirationYear);
        mSwitchShippingAddress = (Switch) findViewById(R.id.registrationUseShippingAddress);
        mSpinnerPrefPaymentMethod = (Spinner) findViewById(R.id.registrationPrefPaymentMethod);
        mCreditCardNumber = (EditText) findViewById(R.id.txtCreditCardNumber);
        mCardholderName = (EditText) findViewById(R.id.txtCardholderName);
        mViewBillingAddress = (AddressView) findViewById(R.id.regAddressView);
        mCreditCardCVV = (EditText) findViewById(R.id.txtCreditCardCVV);
        // bind listeners
        findViewById(R.id.lblScanCreditCard).setOnClickListener(this);
        // The switch state decides both whether the billing view is shown (onCheckedChanged) and
        // which address register() sends.
        mSwitchShippingAddress.setOnCheckedChangeListener(this);
        findViewById(R.id.regBtnNext).setOnClickListener(this);

        // The billing address view forwards its country clicks here, so they reach the txtCountry
        // case of onClick.
        mViewBillingAddress.setCountryClickListener(this);
        // prepare spinners
        preparePreferedPaymentMethodSpinner();
        // The month and year spinners are filled here because processScanResult later selects
        // positions in them by index.
        prepareMonthSpinner();
        prepareYearsSpinner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // 159: country selection request
            if (requestCode == 159) {
                // A successful country pick for code 159 updates only the billing address view.
                String countryName = data.getStringExtra("key_country_name");
                String countryCode = data.getStringExtra("key_country_code");
                mViewBillingAddress.setCountry(countryName, countryCode);
            }
        } else {
            if (requestCode == SCAN_CARD_REQUEST_CODE && data != null
                    && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                processScanResult(scanResult);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.regBtnNext:
                // validateFields runs here and again inside register(), so both calls must pass
                // before the callback fires.
                if (validateFields()) {
                    register();
                    hideKeyboard();
                }
                break;
            case R.id.lblScanCreditCard:
                scanCreditCard();
                break;
            case R.id.txtCountry: {
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                startActivityForResult(intent, 159);
            }
            break;
        }
    }

    // OnCheckedChangeListener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means billing equals shipping, so the billing view is removed from the layout
        // (GONE) rather than just made invisible. validateFields also skips the billing fields in
        // that state.
        int visibility = isChecked ? View.GONE : View.VISIBLE;
        mViewBillingAddress.setVisibility(visibility);
    }

    // private and protected

    private void prepareMonthSpinner() {
        // Month names come from the default locale. Spinner position p stands for month p + 1,
        // which register() and validateFields rely on when they add one to the selected id.
        String[] months = new DateFormatSymbols().getMonths();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, months);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCreditCardExpirationMonth.setAdapter(adapter);
    }

    /**
     * Prepare years spinner.
     */
    private void prepareYearsSpinner() {
        // Fills fifteen consecutive years starting at the current one: if the current year is Y,
        // position 0 is Y and position 14 is Y + 14. processScanResult relies on this offset to
        // pick a position.
        CharSequence[] expirationYears = new CharSequence[15];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < expirationYears.length; i++) { // add the next 15 years to the spinner
            expirationYears[i] = String.valueOf(currentYear);
            currentYear++;
        }
        ArrayAdapter<CharSequence> adapterYears = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_spinner_item, expirationYears);
        adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCreditCardExpirationYear.setAdapter(adapterYears);
    }

    /**
     * Prepare payment methods spinner.
     */
    private void preparePreferedPaymentMethodSpinner() {
        // The order of items in the payment_methods array must match the position-to-code mapping
        // in getPreferredPaymentMethod.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array
                .payment_methods, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPrefPaymentMethod.setAdapter(adapter);
    }

    /**
     * Launches card.io to scan credit cards.
     */
    private void scanCreditCard() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        // Manual entry inside the scanner is suppressed and an expiry date is required; CVV and
        // postal code are not requested.
        scanIntent.putExtra("io.card.payment.appToken", getString(R.string.cardio_app_token));
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        startActivityForResult(scanIntent, SCAN_CARD_REQUEST_CODE);
    }

    public void processScanResult(CreditCard scanResult) {

        // Only the redacted number is shown in the text field; the full number stays in the
        // CreditCard stored at the end of this method.
        String creditCardNumber = scanResult.getRedactedCardNumber();
        if (creditCardNumber != null) {
            mCreditCardNumber.setText(creditCardNumber);
        }

        if (scanResult.isExpiryValid()) {
            // Months are 1-based in the scan result and 0-based in the spinner, so an expiry month
            // of 3 selects position 2.
            mSpinnerCreditCardExpirationMonth.setSelection(scanResult.expiryMonth - 1);
            Calendar cal = Calendar.getInstance();
            // Offset from the current year: a card expiring two years from now selects position 2,
            // matching the spinner that starts at the current year.
            int yearPos = scanResult.expiryYear - cal.get(Calendar.YEAR);
            mSpinnerCreditCardExpirationYear.setSelection(yearPos);
        }

        if (scanResult.cvv != null) {
            // Never log or display a CVV
            String blockedCVV = "";
            // Builds one asterisk per CVV character, so a three-character CVV is shown as "***".
            for (int i = 0; i < scanResult.cvv.length(); i++) {
                blockedCVV = blockedCVV + "*";
            }
            mCreditCardCVV.setText(blockedCVV);
        }

        // Focus moves to the cardholder name, which the scan does not fill.
        mCardholderName.requestFocus();

        // Stored after the views are filled; from here on, the full number comes from this result
        // rather than from the text field.
        mCardScanResult = scanResult;
    }

    /**
     * Saves data and goes to the next step if possible.
     */
    private void register() {
        // Validation is repeated here, so the callback never receives data that has failed
        // validateFields.
        boolean isValid = validateFields();
        if (isValid) {
            // Read from the arguments filled by newInstance; used only when the switch is on.
            final AddressEntry shippingAddress = getArguments().getParcelable(ARG_SHIPPING_ADDRESS);
            AddressEntry addressEntry;
            // shipping and billing addresses are the same
            if (mSwitchShippingAddress.isChecked()) {
                addressEntry = shippingAddress;
            } else {
                addressEntry = mViewBillingAddress.getAddressEntry();
            }

            String addressLine1 = addressEntry.getAddressLine1();
            String addressLine2 = addressEntry.getAddressLine2();
            String addressCity = addressEntry.getLocality();
            String addressState = addressEntry.getState();
            String addressPostalCode = addressEntry.getPostalCode();
            String addressCountry = addressEntry.getCountry();

            final String creditCardOwner = mCardholderName.getText().toString();
            final String creditCardNumber;
            // If user scanned the credit card, we have the full credit card number.
            if (mCardScanResult != null) {
                creditCardNumber = mCardScanResult.cardNumber;
            } else {
                // Spaces are stripped from a typed number, so "1234 5678" becomes "12345678".
                creditCardNumber = mCreditCardNumber.getText().toString().replace(" ", "");
            }
            String creditCardCVV = mCreditCardCVV.getText().toString();

            // ArrayAdapter item ids equal positions, so adding one turns the zero-based selection
            // into a 1-based month: the first entry yields 1.
            final Integer creditCardExpMonth = (int) mSpinnerCreditCardExpirationMonth
                    .getSelectedItemId() + 1;
            // The selected entry is the decimal year text built in prepareYearsSpinner.
            final Integer creditCardExpYear = Integer.valueOf((String)
                    mSpinnerCreditCardExpirationYear.getSelectedItem());

            Card creditCard = new Card(
                    creditCardNumber,
                    creditCardExpMonth,
                    creditCardExpYear,
                    creditCardCVV,
                    creditCardOwner,
                    addressLine1,
                    addressLine2,
                    addressCity,
                    addressState,
                    addressPostalCode,
                    addressCountry);

            if (mCallback != null) {
                // The method code comes from getPreferredPaymentMethod, which returns an empty
                // string for an unmapped position.
                mCallback.onUserPaymentDataFilled(addressEntry, creditCard,
                        getPreferredPaymentMethod());
            }
        }
    }

    /**
     * Checks if the data entered by the user is valid. Sets an error on the field which fails.
     * If the expiration date can't be read, shows a crouton alert.
     *
     * @return whether the fields are valid
     */
    private boolean validateFields() {
        boolean isValid = false;

        // Checks run in order and stop at the first failure: cardholder name (only when visible),
        // then CVV, then the billing address when the switch is off. Only the first failing field
        // gets an error.
        if (mCardholderName.getVisibility() == View.VISIBLE &&
                !ValidateUtil.validateTextFieldNonEmpty(mCardholderName)) {
            ValidateUtil.setError((Activity) getContext(), mCardholderName,
                    getString(R.string.credit_card_registration_card_details_required));
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mCreditCardCVV)) {
            ValidateUtil.setError((Activity) getContext(), mCreditCardCVV,
                    getString(R.string.credit_card_registration_cvv_required));
        } else if (!mSwitchShippingAddress.isChecked() && !mViewBillingAddress.validateFields()) {
            // Shipping Address != Billing Address. User must enter the billing address.
            // But those fields are not valid.
        } else {

            // Number, CVV and owner are gathered the same way as in register(), so validation
            // checks the same values that are later sent.
            final String creditCardOwner = mCardholderName.getText().toString();
            final String creditCardNumber;
            // If user scanned the credit card, we have the full credit card number.
            if (mCardScanResult != null) {
                creditCardNumber = mCardScanResult.cardNumber;
            } else {
                creditCardNumber = mCreditCardNumber.getText().toString().replace(" ", "");
            }

            String creditCardCVV = mCreditCardCVV.getText().toString();

            Integer creditCardExpMonth;
            Integer creditCardExpYear;

            try
            {
                creditCardExpMonth = (int) mSpinnerCreditCardExpirationMonth
                        .getSelectedItemId() + 1;
                creditCardExpYear = Integer.valueOf((String)
                        mSpinnerCreditCardExpirationYear.getSelectedItem());
            }
            catch (NumberFormatException e)
            {
                // A year entry that cannot be parsed shows an alert and fails validation without
                // marking any field.
                CroutonWrapper.showAlert(getActivity(),
                        R.string.credit_card_registration_failed_interpret_exp);
                return false;
            }

            // This Card carries no address; it is built only so that validateNumber can check the
            // number.
            Card creditCard = new Card(
                    creditCardNumber,
                    creditCardExpMonth,
                    creditCardExpYear,
                    creditCardCVV,
                    creditCardOwner,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (!creditCard.validateNumber()) {
                // The number error is set directly on the number field rather than through
                // ValidateUtil.
                mCreditCardNumber.setError(getString(R.string
                        .credit_card_registration_wrong_card_number));
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    private String getPreferredPaymentMethod() {
        String method="";
        // Maps spinner positions 0, 1 and 2 to the codes below. Any other position, including no
        // selection (-1), leaves the empty string.
        switch(mSpinnerPrefPaymentMethod.getSelectedItemPosition()){
            case 0:
                method = "credit_card";
                break;
            case 1:
                method = "wire_transfer";
                break;
            case 2:
                method = "cheque";
                break;
        }
        return method;
    }
}
