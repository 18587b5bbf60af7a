/*
 * Asks for the account's email and sends it on for a password reset. The host activity must
 * implement AuthListener, which is checked in onAttach. The button calls resetPassword, which runs
 * two checks in order: the field must not be empty, then the text must match the platform email
 * pattern. Only input that passes both reaches onResetPassword, trimmed, after the keyboard is
 * hidden. Any failed check puts an error on the field and sends nothing.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Asks for the account's email address and requests a password reset for it.
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    public static final String SCREEN_NAME = "ResetPasswordScreen";

    /**
     * Non-null only between onAttach and onDetach.
     */
    private AuthListener mAuthListener;

    /**
     * Looked up in onActivityCreated, so resetPassword needs the view to have been created.
     */
    private EditText mEmail;

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mAuthListener = (AuthListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + AuthListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEmail = (EditText) findViewById(R.id.txtEmail);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.reset_password_title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAuthListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetPassword:
                resetPassword();
                break;
        }
    }

    private void resetPassword() {
        final String email = mEmail.getText().toString().trim();

        // The empty check runs first, so a blank field shows the "required" message rather than
        // the format error.
        if (!ValidateUtil.validateTextFieldNonEmpty(mEmail)) {
            ValidateUtil.setError(getActivity(), mEmail, getString(R.string.bidder_registration_email_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ValidateUtil.setError(getActivity(), mEmail, getString(R.string.registration_validate_email_error));
        } else {
            // The keyboard is hidden only on the path that sends the request; the error paths
            // leave it open for correcting the address.
            hideKeyboard();
            mAuthListener.onResetPassword(email);
        }
    }
}
