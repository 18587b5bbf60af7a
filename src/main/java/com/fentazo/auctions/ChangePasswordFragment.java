/*
 * Collects the old password and a new password typed twice, checks them in order, and passes the
 * user record's email with both passwords to the host activity's AuthListener, which does the
 * change. The user record comes from the arguments and is kept in instance state across
 * recreation. The input fields are looked up in onActivityCreated, once the view exists.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Changes the signed-in user's password: a dialog on tablets, the screen's content on phones.
 */
public class ChangePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String SCREEN_NAME = "ChangePasswordScreen";

    /**
     * Bundle key for the user record, used in both the arguments and the saved state.
     */
    public static final String ARG_USER_RECORD = "user_record";

    private AuthListener mAuthListener;

    private CustomerDetailRecord mUserRecord;

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    public static ChangePasswordFragment newInstance(CustomerDetailRecord userRecord) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_RECORD, userRecord);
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

        try {
            // The host must implement AuthListener; a failed cast becomes a RuntimeException
            // naming the activity.
            mAuthListener = (AuthListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + AuthListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style only takes effect when the fragment is shown as a dialog.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

        // Saved state is preferred over the arguments; both hold the record under the same key.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            mUserRecord = args.getParcelable(ARG_USER_RECORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When embedded rather than shown as a dialog, the action bar title is set instead.
        if (!getShowsDialog()) {
            getBaseActivity().getSupportActionBar().setTitle(R.string.profile_change_password_option);
        }

        // Looked up here because the view has been created by this point.
        mOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        mNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        mConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        findViewById(R.id.btnChangePassword).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_USER_RECORD, mUserRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not held.
        mAuthListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChangePassword:
                changePassword();
                break;
        }
    }

    private void changePassword() {
        // Stops at the first failed check and puts an error on that field: empty old password,
        // then empty new password, then a confirmation that differs; an empty confirmation with a
        // non-empty new password fails as a mismatch.
        if (!ValidateUtil.validateTextFieldNonEmpty(mOldPassword)) {
            ValidateUtil.setError(getActivity(), mOldPassword, getString(R.string.bidder_registration_password_required));
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mNewPassword)) {
            ValidateUtil.setError(getActivity(), mNewPassword, getString(R.string.bidder_registration_password_required));
        } else if (!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
            ValidateUtil.setError(getActivity(), mConfirmPassword,
                    getString(R.string.bidder_registration_password_confirm_must_be_thesame));
        } else {
            hideKeyboard();
            // Needs a user record from the arguments or saved state for the email.
            mAuthListener.onChangePassword(mUserRecord.getEmail(), mOldPassword.getText().toString(),
                    mNewPassword.getText().toString());
        }
    }
}
