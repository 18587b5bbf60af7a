/*
 * Shows the account sign-up form, prefilling it from the fragment arguments, and hands a valid
 * entry to the host activity through AuthListener. A non-null Facebook token switches the flow:
 * the password field is hidden, the email field becomes the field that submits, and
 * onRegisterFacebookClick is called instead of onRegisterClick. Tapping the button or the keyboard
 * action runs register(), which checks the fields in a fixed order and stops at the first failure.
 * It then requires the confirmation checkboxes. prepareCheckboxes runs in onActivityCreated and
 * sets the checkbox fields that validateCheckboxes later reads.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.Utils;

import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {
    public static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * Argument keys carry the TAG prefix so they stay apart from other keys in the same Bundle.
     */
    private static final String ARG_FACEBOOK_TOKEN = TAG + ".facebookToken";
    private static final String ARG_PREFILL_EMAIL = TAG + ".email";
    private static final String ARG_PREFILL_FIRST_NAME = TAG + ".name";
    private static final String ARG_PREFILL_LAST_NAME = TAG + ".lastname";
    private static final String ARG_PREFILL_PHONENUM = TAG + ".phoneNum";

    /**
     * Set from the host activity in onAttach; it receives the final, validated registration data.
     */
    private AuthListener mAuthListener;

    /**
     * Non-null selects the Facebook path: password hidden, email submits, and register() skips the
     * password check.
     */
    private String mFacebookToken;
    private String mPrefilledEmail;
    private String mPrefilledFirstName;
    private String mPrefilledLastName;
    private String mPrefilledPhoneNum;

    /**
     * Assigned in prepareCheckboxes and read by validateCheckboxes when the user submits.
     */
    private CheckBox mCheckboxAge;
    private CheckBox mCheckboxTerms;

    /**
     * Passes no arguments, so the token and all prefill values stay null and the password path is
     * used.
     */
    public static RegisterFragment createInstance() {
        return new RegisterFragment();
    }

    /**
     * Any value may be null; a null prefill leaves its field empty, and only a non-null token
     * turns on the Facebook path.
     */
    public static RegisterFragment createInstance(String facebookToken, String email,
                                                 String firstName, String lastName, String phoneNumber) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FACEBOOK_TOKEN, facebookToken);
        args.putString(ARG_PREFILL_EMAIL, email);
        args.putString(ARG_PREFILL_FIRST_NAME, firstName);
        args.putString(ARG_PREFILL_LAST_NAME, lastName);
        args.putString(ARG_PREFILL_PHONENUM, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "RegisterScreen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made with the no-argument createInstance().
        Bundle args = getArguments();
        if (args != null) {
            mFacebookToken = args.getString(ARG_FACEBOOK_TOKEN);
            mPrefilledEmail = args.getString(ARG_PREFILL_EMAIL);
            mPrefilledFirstName = args.getString(ARG_PREFILL_FIRST_NAME);
            mPrefilledLastName = args.getString(ARG_PREFILL_LAST_NAME);
            mPrefilledPhoneNum = args.getString(ARG_PREFILL_PHONENUM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);

        TextView txtFirstName = (TextView) root.findViewById(R.id.txtFirstName);
        // The watcher clears any error that register() set on this field as soon as the user edits
        // it.
        txtFirstName.addTextChangedListener(new RequiredTextWatcher(txtFirstName));
        txtFirstName.requestFocus();
        if (null != mPrefilledFirstName) {
            txtFirstName.setText(mPrefilledFirstName);
        }

        TextView txtLastName = (TextView) root.findViewById(R.id.txtLastName);
        if (null != mPrefilledLastName) {
            txtLastName.setText(mPrefilledLastName);
        }

        TextView txtPhoneNum = (TextView) root.findViewById(R.id.txtPhoneNumber);
        if (null != mPrefilledPhoneNum) {
            txtPhoneNum.setText(mPrefilledPhoneNum);
        }

        TextView txtEmail = (TextView) root.findViewById(R.id.txtEmail);
        txtEmail.addTextChangedListener(new RequiredTextWatcher(txtEmail));
        if (null != mPrefilledEmail) {
            txtEmail.setText(mPrefilledEmail);
        }

        // With the password hidden, email is the last field, so its keyboard action must submit
        // the form.
        if (mFacebookToken != null) {
            txtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The custom label and action id are matched in onEditorAction, together with
            // IME_ACTION_DONE.
            txtEmail.setImeActionLabel(getString(R.string.register_short),
                    getResources().getInteger(R.integer.action_register));
            txtEmail.setOnEditorActionListener(this);
        }

        TextView txtPassword = (TextView) root.findViewById(R.id.txtPassword);
        txtPassword.addTextChangedListener(new RequiredTextWatcher(txtPassword));
        if (mFacebookToken != null) {
            // Don't prompt for a password when registering connected via Facebook.
            txtPassword.setVisibility(View.GONE);
        } else {
            txtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
            txtPassword.setImeActionLabel(getString(R.string.register_short),
                    getResources().getInteger(R.integer.action_register));
            txtPassword.setOnEditorActionListener(this);
            // Keeps the regular font on the masked field so it matches the other fields.
            txtPassword.setTypeface(Typeface.DEFAULT);
            txtPassword.setTransformationMethod(new PasswordTransformationMethod());
        }

        View btnRegister = root.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement AuthListener.
        mAuthListener = (AuthListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.activity_title_register);
        // Runs after onCreateView, so the checkbox and terms views already exist for lookup.
        prepareCheckboxes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.activity_title_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btnRegister is the only view that has this fragment as its click listener.
            case R.id.btnRegister:
                register();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Either action id submits; returning true consumes the action so the keyboard does not
        // also apply its default handling.
        if (actionId == getResources().getInteger(R.integer.action_register) ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            register();
            handled = true;
        }
        return handled;
    }

    /**
     * Checks first name, last name, email, then the password (password flow only), then the
     * checkboxes. The first failure sets an error, moves focus there and stops. For example, first
     * name "Ann" with an empty last name marks the last name, and the email is not checked.
     */
    private void register() {
        EditText txtFirstName = (EditText) getView().findViewById(R.id.txtFirstName);
        EditText txtLastName = (EditText) getView().findViewById(R.id.txtLastName);
        EditText txtPhoneNum = (EditText) getView().findViewById(R.id.txtPhoneNumber);
        EditText txtEmail = (EditText) getView().findViewById(R.id.txtEmail);
        EditText txtPassword = (EditText) getView().findViewById(R.id.txtPassword);

        String firstName = txtFirstName.getText().toString();
        if (TextUtils.isEmpty(firstName)) {
            txtFirstName.setError(getString(R.string.registration_validate_name_error));
            txtFirstName.requestFocus();
        } else {
            String lastName = txtLastName.getText().toString();
            if (TextUtils.isEmpty(lastName)) {
                txtLastName.setError(getString(R.string.registration_validate_name_error));
                txtLastName.requestFocus();
            } else {
                String phoneNumber = txtPhoneNum.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    // Phone is optional; an empty field is passed to the listener as null.
                    phoneNumber = null;
                }

                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                String email = txtEmail.getText().toString();
                // The whole string must match Patterns.EMAIL_ADDRESS, so "ann@" is rejected with
                // the email error.
                if (TextUtils.isEmpty(email) || !emailPattern.matcher(email).matches()) {
                    txtEmail.setError(getString(R.string.registration_validate_email_error));
                    txtEmail.requestFocus();
                } else {
                    // The Facebook path needs no password, so only the checkboxes remain to be
                    // checked.
                    if (mFacebookToken != null) {
                        if (areCheckboxesConfirmed()) {
                            // The keyboard is hidden only after every check passes, just before
                            // the data leaves this fragment.
                            Utils.hideSoftKeyboard(getActivity());
                            mAuthListener.onRegisterFacebookClick(firstName, lastName, phoneNumber, email, mFacebookToken);
                        }
                    } else {

                        String password = txtPassword.getText().toString();
                        // The length is at least 6: "abc12" (5 chars) gets the error and "abc123"
                        // passes.
                        if (password.length() < 6) {
                            txtPassword.setError(getString(R.string.registration_validate_password_error));
                            txtPassword.requestFocus();
                        } else if (areCheckboxesConfirmed()) {
                            Utils.hideSoftKeyboard(getActivity());
                            mAuthListener.onRegisterClick(firstName, lastName, phoneNumber, email, password);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the checkboxes and fills the terms text. LinkMovementMethod is needed so taps reach
     * the ClickableSpan set in getTermsMessage.
     */
    private void prepareCheckboxes () {
        mCheckboxAge = (CheckBox) findViewById(R.id.age);
        mCheckboxTerms = (CheckBox) findViewById(R.id.terms);
        final TextView termsMessage = (TextView) findViewById(R.id.terms_message);
        termsMessage.setMovementMethod(LinkMovementMethod.getInstance());
        termsMessage.setText(getTermsMessage());
        // The age box is hidden when the build rules ask for no age confirmation;
        // validateCheckboxes reads the same rule, so the hidden box is never required.
        if (mCheckboxAge != null && mCheckboxTerms != null && !DefaultBuildRules.getInstance().hasUserRegistrationAgeConfirmation()) {
            // Hide the age checkbox
            mCheckboxAge.setVisibility(View.GONE);
        }
   }

    /** Whether the terms (and the age, where asked) are confirmed; if not, a dialog says which is missing. */
    private boolean areCheckboxesConfirmed() {
        int validationCheckboxesResult = validateCheckboxes();
        if (validationCheckboxesResult != 0) {
            // The message is the string resource id returned by validateCheckboxes; the dialog
            // shows only when that id is non-zero.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(validationCheckboxesResult)
                    .setNeutralButton(R.string.btnOK, null)
                    .show();
        }
        return validationCheckboxesResult == 0;
    }

    /**
     * Returns 0 when the boxes are confirmed, otherwise the string id of the message to show.
     * Terms are checked first: an unchecked terms box wins even if age is also unchecked. With
     * terms checked, age required and age unchecked, it returns registration_confirm_age.
     */
    private int validateCheckboxes() {
        int result = 0;
        boolean isAgeConfirmation = DefaultBuildRules.getInstance().hasUserRegistrationAgeConfirmation();
        if (mCheckboxAge != null || mCheckboxTerms != null) {
            if (mCheckboxTerms.isChecked()) {
                if (isAgeConfirmation && (!(isAgeConfirmation && mCheckboxAge.isChecked()))) {
                    result = R.string.registration_confirm_age;
                }
            } else {
                result = R.string.registration_confirm_terms_and_services;
            }
        }
        return result;
    }

    /**
     * Joins the message and the link text with one space. The link span covers only the link part:
     * a 10-char message gives idx1 = 11, and a 5-char link gives idx2 = 16.
     */
    private SpannableStringBuilder getTermsMessage() {
        final String msg = getString(R.string.terms_and_conditions_checkbox);
        final String link = getString(R.string.terms_and_conditions);
        final SpannableStringBuilder ssb =
                new SpannableStringBuilder(String.format("%s %s", msg, link));

        // When terms are not available, the text stays plain and cannot be tapped.
        if (DefaultBuildRules.getInstance().isTermsAvailable()) {
            final int idx1 = msg.length() + 1;
            final int idx2 = idx1 + link.length();
            ssb.setSpan(new CustomClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Open the terms webview screen
                    final Intent i = new Intent(getActivity(), WebViewActivity.class);
                    // Opens the web page under this page key, not as a top-level screen, with the
                    // LOGIN drawer option.
                    i.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                    i.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                    i.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION, MenuDrawerActivity.MenuDrawerOption.LOGIN.getValue());
                    startActivity(i);
                }
            }, idx1, idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span uses the blue_light color because CustomClickableSpan drops the usual link
            // underline.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)), idx1, idx2, 0);
        }
        return ssb;
    }

    /**
     * A base span with an empty onClick, which the anonymous subclass in getTermsMessage
     * overrides; it only removes the underline from the link style.
     */
    private static class CustomClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Clears the error shown on its TextView after any text change, whether typed or set by code.
     */
    public static class RequiredTextWatcher implements TextWatcher {
        private TextView mTextView;

        public RequiredTextWatcher(TextView txtView) {
            mTextView = txtView;
        }

        @Override
        public void afterTextChanged(Editable s) {
            mTextView.setError(null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
