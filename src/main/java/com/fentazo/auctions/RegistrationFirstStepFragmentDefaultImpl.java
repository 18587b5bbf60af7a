/*
 * Default first registration step: it collects email, password, username, phone and, where
 * present, company name, and hands them to the host activity once validation passes. init, called
 * from onActivityCreated, looks up the views. The company name field and the terms checkbox may be
 * missing from the layout, while the other fields are read without null checks. On next, the
 * profile fields go into an UpdateCustomerRequest, and email and password are passed separately to
 * UserRegistrationCallback.onMainUserInfoFilled.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.ValidateUtil;

public class RegistrationFirstStepFragmentDefaultImpl extends RegistrationFirstStepFragment {

    /**
     * Protected so subclasses report to the same host; set in onAttach.
     */
    protected UserRegistrationCallback mCallback;
    private CheckBox mTermsCheckBox;
    private EditText mCompanyName;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private EditText mPhone;
    private EditText mEmail;
    private EditText mUsername;

    @Override
    protected String getAnalyticsScreenName() {
        return RegistrationFirstStepFragmentDefaultImpl.class.getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects a host that doesn't implement the callback as soon as the fragment attaches.
        if (!(activity instanceof UserRegistrationCallback)) {
            throw new UnsupportedOperationException(
                    "Activity must implement BidderRegistrationFragment.Callbacks");
        }
        mCallback = (UserRegistrationCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_first_step, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the terms page in WebViewActivity as a screen that is not top level, with the
            // login menu drawer option.
            case R.id.regTermsRead:

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION,
                        MenuDrawerActivity.MenuDrawerOption.LOGIN.getValue());
                startActivity(intent);
                break;

            case R.id.regBtnNext:
                // Nothing is sent when validation fails; isFieldsValid has already shown the
                // error.
                if (isFieldsValid()) {
                    UpdateCustomerRequest request = new UpdateCustomerRequest();
                    // Company name is optional in the layout; when the field is absent,
                    // company_name keeps the request's default.
                    if (mCompanyName != null) {
                        request.company_name = mCompanyName.getText().toString();
                    }
                    request.phone_number = mPhone.getText().toString();
                    request.username_alias = mUsername.getText().toString();
                    // Email and password go as separate arguments, not inside the request.
                    mCallback.onMainUserInfoFilled(mEmail.getText().toString(),
                            mPassword.getText().toString(), request);
                    hideKeyboard();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Protected so a subclass can reuse it. A missing button just gets no listener, and a missing
     * field becomes null.
     */
    protected void init() {
        View readTearmsView = findViewById(R.id.regTermsRead);
        if (readTearmsView != null) {
            readTearmsView.setOnClickListener(this);
        }
        View btnNextView = findViewById(R.id.regBtnNext);
        if (btnNextView != null) {
            btnNextView.setOnClickListener(this);
        }

        mTermsCheckBox = (CheckBox)findViewById(R.id.regCheckboxTerms);
        mCompanyName = (EditText)findViewById(R.id.regCompanyName);
        mPassword = (EditText)findViewById(R.id.regPassword);
        mConfirmPassword = (EditText)findViewById(R.id.regConfirmPassword);
        mPhone = (EditText)findViewById(R.id.regPhone);
        mEmail = (EditText)findViewById(R.id.regEmail);
        mUsername = (EditText)findViewById(R.id.regName);
    }

    /**
     * Checks in a fixed order and stops at the first failure, marking that field, so the user sees
     * one message at a time: empty email, email format, password, username, phone, then terms.
     * Password confirmation is checked last, and only when the tenant rule asks for it.
     */
    protected boolean isFieldsValid() {
        if (!ValidateUtil.validateTextFieldNonEmpty(mEmail)) {

            ValidateUtil.setError(
                    (Activity)getContext(),
                    mEmail,
                    getString(R.string.bidder_registration_email_required));

            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
            ValidateUtil.setError(
                    (Activity)getContext(),
                    mEmail,
                    getString(R.string.bidder_registration_correct_email_required));
            return false;
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mPassword)) {
            ValidateUtil.setError(
                    (Activity)getContext(),
                    mPassword,
                    getString(R.string.bidder_registration_password_required));

            return false;
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mUsername)) {
            ValidateUtil.setError(
                    (Activity)getContext(),
                    mUsername,
                    getString(R.string.bidder_registration_username_required));

            return false;
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mPhone)) {
            ValidateUtil.setError(
                    (Activity)getContext(),
                    mPhone,
                    getString(R.string.bidder_registration_phone_required));

            return false;
        } else if (mTermsCheckBox != null && !mTermsCheckBox.isChecked()) {
            showToast(R.string.bidder_registration_should_accept_terms);
            return false;
        }

        if (TenantBuildRules.getInstance().hasRegistrationPasswordConfirmation()) {
            String password = mPassword.getText().toString();
            String passwordConfirmation = mConfirmPassword.getText().toString();

            // Exact string comparison, so "abc" and "abc " count as different.
            if (!password.equals(passwordConfirmation)) {
                ValidateUtil.setError(
                        (Activity)getContext(),
                        mConfirmPassword,
                        getString(R.string.bidder_registration_password_confirm_must_be_thesame));
                return false;
            }
        }

        return true;
    }

}
