/*
 * Email and password sign-in screen that forwards actions to the host activity's AuthListener.
 * Login sends the typed email and password, Facebook login is delegated, forgot-password swaps in
 * a reset fragment, and registration depends on build rules. The layout version depends on unified
 * registration, views are wired in onActivityCreated, and the callback is cleared on detach.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

public class SignInFragmentDefaultImpl extends SignInFragment {
    public static final String SCREEN_NAME = "LoginViaEmailScreen";

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private AuthListener mAuthCallback;

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = null;

        if(DefaultBuildRules.getInstance().useUnifiedRegistration()){
            root = inflater.inflate(R.layout.fragment_signin_v2, container, false);
        } else {
            root = inflater.inflate(R.layout.fragment_signin, container, false);
        }

        final TextView password = (TextView) root.findViewById(R.id.txtPassword);
        // A password input type switches a field to a monospace font; resetting the typeface keeps
        // it like the other fields, while the transformation method keeps characters masked.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mAuthCallback = (AuthListener) activity;
        } catch (ClassCastException e) {
            // The host must implement AuthListener; otherwise attaching fails at once with a
            // message naming the activity class.
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " +  AuthListener.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View btnFacebook = findViewById(R.id.btnFacebookLogin);
        // The layout may lack the Facebook button, so it is null-checked; its visibility follows
        // the build rule.
        if(btnFacebook != null) {
            btnFacebook.setOnClickListener(this);
            if(DefaultBuildRules.getInstance().isFacebookLoginEnabled()) {
                btnFacebook.setVisibility(View.VISIBLE);
            } else {
                btnFacebook.setVisibility(View.GONE);
            }
        }
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        // When a registration email is configured, the register icon is tinted grey by
        // multiplication, the create-account label is shown and the register label shrinks to
        // 13sp. This happens only if the layout has the image view.
        if (DefaultBuildRules.getInstance().getEmailToRegisterUser() != null) {
            ImageView btnImageView = (ImageView) findViewById(R.id.btnImage);
            View createAccountText = findViewById(R.id.lblCreateAccount);
            TextView btnTextView = (TextView) findViewById(R.id.lblRegister);
            if (btnImageView != null) {
                btnImageView.getDrawable().setColorFilter(getResources().getColor(R.color.grey_55), PorterDuff.Mode.MULTIPLY);
                btnImageView.setVisibility(View.VISIBLE);
                createAccountText.setVisibility(View.VISIBLE);
                btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }
        setupForgotPasswordBtn();
        preparePasswordField();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.btnLogin);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAuthCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // btnForgotPassword is wired in setupForgotPasswordBtn; the other three buttons are wired
        // in onActivityCreated.
        case
        R.id.btnRegister:
            signUp();
            break;
        case R.id.btnLogin:
            login();
            break;
        case R.id.btnFacebookLogin:
            mAuthCallback.onFacebookLoginClick();
            break;
        case R.id.btnForgotPassword:
            replaceFragment(new ResetPasswordFragment(), true);
            break;
        }
    }

    private void preparePasswordField() {
        final EditText txt = (EditText) findViewById(R.id.txtPassword);
        txt.setOnEditorActionListener(createOnEditorActionListener());
    }

    private TextView.OnEditorActionListener createOnEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the app-defined action id from resources and the keyboard Done action
                // submit the login; other actions return false, so default handling runs.
                final int actionSignIn = getResources().getInteger(R.integer.action_sign_in);
                boolean handled = false;
                if (actionId == actionSignIn || actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        };
    }

    private void setupForgotPasswordBtn() {
        final TextView forgotPassword = (TextView) findViewById(R.id.btnForgotPassword);

        // Underlines the whole existing label by spanning from 0 to its length.
        SpannableString spanString = new SpannableString(forgotPassword.getText().toString());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        forgotPassword.setText(spanString);
        forgotPassword.setOnClickListener(this);
    }

    protected void login() {
        final TextView emailView = (TextView) getView().findViewById(R.id.txtEmail);
        final String email = emailView.getText().toString();

        final TextView passwordView = (TextView) getView().findViewById(R.id.txtPassword);
        final String password = passwordView.getText().toString();
        // Email and password are passed as typed; no check is made here.
        mAuthCallback.onLoginClick(email, password);
    }

    protected void signUp() {
        final TextView emailView = (TextView) getView().findViewById(R.id.txtEmail);
        final String email = emailView.getText().toString();
        // Three registration paths in priority order: unified registration first, then the in-app
        // register form prefilled with the typed email when no registration email is configured,
        // otherwise an email draft to the configured address via a chooser.
        final String userRegistrationEmail = TenantBuildRules.getInstance().getEmailToRegisterUser();

        BaseFragment frag = null;
        if(DefaultBuildRules.getInstance().useUnifiedRegistration()){
            frag = RegistrationFirstStepFragment.createInstance();

        } else if(userRegistrationEmail == null) {
            frag = RegisterFragment.createInstance(null, email, null, null, null);

        } else {
            final Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { userRegistrationEmail });
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_registration_email_subject));
            i.putExtra(Intent.EXTRA_TEXT, "");

            try {
                startActivity(Intent.createChooser(i, getString(R.string.send_registration_email)));
            } catch (ActivityNotFoundException ex) {}
        }

        // frag stays null on the email path, so no fragment is swapped in there.
        if(frag != null) {
            replaceFragment(frag, true);
        }
    }
}
