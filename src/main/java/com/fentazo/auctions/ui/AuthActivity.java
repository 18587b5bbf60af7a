/*
 * Runs sign-in and sign-up: on first creation it shows either the user profile or a sign-in
 * screen, depending on whether the user is registered. Facebook sessions, email login, password
 * reset or change, and registration go through a headless AuthFragment or the user controller.
 * Results come back through listener callbacks and onEventMainThread handlers. A single progress
 * overlay takes the place of the fragment container while a request runs, and each result handler
 * hides it, then either shows an error or moves on. The three-step registration builds
 * mUserRegistrationRequest, kept across recreation, before one registerNewUser call. Finishing
 * goes through finishActivity, and the Facebook UiLifecycleHelper relies on the lifecycle methods
 * below forwarding to it.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentazo.auctions.AuthFragment;
import com.fentazo.auctions.AuthListener;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegisterFragment;
import com.fentazo.auctions.RegistrationSecondStepFragment;
import com.fentazo.auctions.RegistrationSuccessFragment;
import com.fentazo.auctions.RegistrationThirdStepFragment;
import com.fentazo.auctions.SignInFragment;
import com.fentazo.auctions.UserAccountInfoFragment;
import com.fentazo.auctions.UserProfileFragment;
import com.fentazo.auctions.UserRegistrationCallback;
import com.fentazo.auctions.UserStateFragment;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.UserRegistrationFailedEvent;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.err.NoAssociatedCustomerException;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.FacebookWrapper;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.ProcessedAppImageCache;
import com.fentazo.auctions.util.RegistrationRequestHelper;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.stripe.android.model.Card;

import java.io.File;

/**
 * This activity handles all the authentication: sign in with Facebook and login with email.
 * <p/>
 * <p>The calling {@link android.content.Intent} may pass {@link #ARG_RETURN_TO_CALLER} to {@link
 * android.content.Intent#putExtra(String, boolean)}. This boolean value determines whether the activity returns the result
 * to the {@link android.app.Activity} that	invoked it.
 * <p/>
 */
public class AuthActivity extends MenuDrawerActivity implements AuthListener,
        AuthFragment.Listener, UserProfileFragment.Callbacks, UserStateFragment.Listener, UserRegistrationCallback,
        SignInFragment.Callbacks, UserAccountInfoFragment.Callbacks {
    /**
     * Bundle key under which the partly filled registration request is saved and restored across
     * activity recreation.
     */
    public static final String ARG_USER_REG_REQUEST = "arg_user_registration_request";
    public static final String TAG = AuthActivity.class.getSimpleName();
    /**
     * Argument that determines whether the caller expects the result back
     */
    public static final String ARG_RETURN_TO_CALLER = TAG + ".argReturnToCaller";
    /**
     * Argument that indicates that the current token has to be cleared and the user has to sign in again.
     */
    public static final String ARG_REFRESH_TOKEN = TAG + ".argRefreshToken";
    /**
     * Saved-state key for mIsBlurred, so a recreated activity can show the blurred background
     * again.
     */
    private static final String EXTRA_IS_BLURRED = TAG + ".isBlurred";
    private View mFragmentContainer;
    private TextView mProgressTextView;
    private View mProgressView;
    /**
     * Read from ARG_RETURN_TO_CALLER in onCreate; stays false when the launching intent has no
     * extras, which makes finishActivity open HomeActivity instead of returning a result.
     */
    private boolean mReturnResultToCaller;
    /**
     * Headless fragment that does the password, registration and Facebook login work; it is found
     * by tag after recreation, so only one instance is ever added.
     */
    private AuthFragment mAuthFragment;
    /**
     * Facebook session lifecycle callback
     */
    private Session.StatusCallback mFacebookSessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            // An exception is checked first, so an error dialog is shown even if the state reports
            // opened; only the open and closed states act, and other states are ignored.
            if (e != null) {
                new AlertDialog.Builder(AuthActivity.this)
                                .setTitle(R.string.error_exception_facebookapi_title)
                                .setMessage("Oops, we're having some issues talking to Facebook. " + "Please try again.")
                                .setNeutralButton(R.string.btnOK, null).show();

            } else if (sessionState.isOpened()) {
                // An opened session starts the backend login with its access token; the outcome
                // arrives in onAuthSuccess or onAuthError.
                onFacebookLogin(session);
            } else if (sessionState.isClosed()) {
                // A closed Facebook session drops the stored backend tokens too, so the app does
                // not keep a login tied to it.
                AuthController.getInstance().clearTokens();
                hideProgressIndicator();
            }
        }
    };
    /**
     * True while the background shows the processed blurred image; setBackgroundImageBlur keeps it
     * in step with the view.
     */
    private boolean mIsBlurred;
    /**
     * Stored by onAddShippingAddress and read when AddAddressSuccessEvent arrives, to chain the
     * user data update after the address is added; it is not cleared afterwards.
     */
    private UpdateCustomerRequest mUpdateCustomerRequest;
    /**
     * Collects the answers from each registration step; null until onMainUserInfoFilled creates
     * it, and restored from saved state.
     */
    private UserRegistrationRequest mUserRegistrationRequest;
    /**
     * Must receive onCreate, onPause, onDestroy, onSaveInstanceState and onActivityResult from
     * this activity, which the overrides below forward.
     */
    private UiLifecycleHelper mFacebookLifecycleHelper;

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.LOGIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags default to false when the intent carries no extras.
        boolean refreshToken = false;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mReturnResultToCaller = args.getBoolean(ARG_RETURN_TO_CALLER);
            refreshToken = args.getBoolean(ARG_REFRESH_TOKEN);
        }
        if (savedInstanceState != null) {
            mIsBlurred = savedInstanceState.getBoolean(EXTRA_IS_BLURRED);
            mUserRegistrationRequest = savedInstanceState.getParcelable(ARG_USER_REG_REQUEST);
        }
        // Initialize Facebook SDK
        mFacebookLifecycleHelper = FacebookWrapper.init(this, mFacebookSessionCallback);
        // The helper is created before the fragments are set up, so a restored Facebook session
        // can report through the callback.
        mFacebookLifecycleHelper.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mFragmentContainer = findViewById(R.id.fragment);
        mProgressView = findViewById(R.id.containerLoginStatus);
        mProgressTextView = (TextView) findViewById(R.id.lblProgress);
        // Starts with the fragment container visible and the progress overlay gone.
        hideProgressIndicator();

        FragmentManager fm = getSupportFragmentManager();

        // Reuses the retained AuthFragment after recreation instead of adding a second one.
        mAuthFragment = (AuthFragment) fm.findFragmentByTag(AuthFragment.TAG);
        if (mAuthFragment == null) {
            mAuthFragment = new AuthFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mAuthFragment, AuthFragment.TAG);
            ft.commit();
        }

        // The container is empty only on first creation; after recreation the FragmentManager
        // restores the previous screen, so this block is skipped.
        Fragment curFragment = fm.findFragmentById(R.id.fragment);

        if (curFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            // User is already logged in
            if (AuthController.getInstance().isRegistered()) {
                Fragment userStateFragment = fm.findFragmentByTag(UserStateFragment.TAG);
                if (userStateFragment == null) {
                    Log.d(TAG, "Instantiating User state fragment");
                    final Fragment newUserStateFragment = new UserStateFragment();
                    ft.add(newUserStateFragment, UserStateFragment.TAG);
                }
                curFragment = UserProfileFragment.createInstance();
                setBackgroundImageBlur(true);
            } else {
                // Both branches show the sign-in screen; when Facebook login is off, the
                // background is also marked blurred and the soft keyboard is kept hidden.
                if (DefaultBuildRules.getInstance().isFacebookLoginEnabled()) {
                    curFragment = SignInFragment.createInstance();
                } else {
                    curFragment = SignInFragment.createInstance();
                    mIsBlurred = true;
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }

            // The first screen is not added to the back stack, so Back from it leaves the
            // activity.
            ft.add(R.id.fragment, curFragment);
            ft.commit();
        }

        // A forced re-login drops the current tokens and pushes the sign-in screen on top of
        // whatever screen was added above.
        if (refreshToken) {
            AuthController.getInstance().clearTokens();
            onSignInClick();
        }

        // Reapplies the blur set above or restored from saved state, since the background view is
        // rebuilt on recreation.
        if (mIsBlurred) {
            setBackgroundImageBlur(true);
        }

        showMenuDrawerIndicator();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_auth;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // Up first pops a back-stack screen. If nothing was popped, a top-level instance lets the
        // drawer superclass handle it, and any other instance behaves like Back. The item is
        // always reported as handled.
        switch (id) {
            case android.R.id.home:
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    if (isTopLevel()) {
                        super.onOptionsItemSelected(item);
                    } else {
                        onBackPressed();
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result so the Facebook login dialog can complete and the session callback
        // can fire.
        mFacebookLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A dialog fragment tagged "dialogs" is dismissed instead of navigating back.
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogs");
        if (prev != null && prev instanceof DialogFragment) {
            ( (DialogFragment) prev).dismiss();
        } else {
            super.onBackPressed();
        }

        // Progress is hidden and the background unblurred on every Back press, whether it
        // dismissed a dialog or popped a screen.
        hideProgressIndicator();

        setBackgroundImageBlur(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // For scenarios where the main activity is launched and user session is not null, the session state change notification may not be triggered. Trigger it if it's open.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened() && !AuthController.getInstance().isRegistered()) {
            mFacebookSessionCallback.call(session, session.getState(), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mFacebookLifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mFacebookLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The Facebook helper and this activity's own values are written before super, so they are
        // in the bundle when the framework saves it.
        mFacebookLifecycleHelper.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_IS_BLURRED, mIsBlurred);
        outState.putParcelable(ARG_USER_REG_REQUEST, mUserRegistrationRequest);

        super.onSaveInstanceState(outState);
    }

    // AuthFragment.Listener

    @Override
    public void onFacebookLoginClick() {
        // The overlay stays up until the session callback leads to onAuthSuccess, onAuthError or a
        // closed state.
        showProgressIndicator(R.string.progress_signingin);

        FacebookWrapper.authorize(this, mFacebookSessionCallback);
    }

    /**
     * Pushes the sign-in screen onto the back stack, so Back returns to the previous screen.
     */
    public void onSignInClick() {
        onReplaceFragment(SignInFragment.createInstance(), true);
        setBackgroundImageBlur(true);
    }

    /**
     * Shows the register new user fragment
     */
    private void showRegisterFragment(String facebookToken, String email, String firstName, String lastName,
            String phoneNumber) {
        // The fields come from the Facebook profile data in NoAssociatedCustomerException, so the
        // form opens pre-filled.
        RegisterFragment fragment = RegisterFragment.createInstance(facebookToken, email, firstName, lastName,
                phoneNumber);

        onReplaceFragment(fragment, true);
        setBackgroundImageBlur(true);
    }

    @Override
    public void onLoginClick(String email, String password) {
        // Old push-messaging data is cleared before the email login; the result arrives as
        // LoginSuccessEvent or LoginErrorEvent.
        showProgressIndicator(R.string.progress_signingin);

        getGcmController().clearGcmData();
        getUserController().loginByEmail(email, password);
    }

    @Override
    public void onChangePassword(String email, String password, String newPassword) {
        showProgressIndicator(R.string.changing_password);
        // The result comes back through onChangePasswordSuccess or onChangePasswordError.
        mAuthFragment.changePassword(email, password, newPassword);
    }

    @Override
    public void onResetPassword(String email) {
        showProgressIndicator(R.string.reset_password_progress);
        mAuthFragment.resetPassword(email);
    }

    @Override
    public void onAddShippingAddress(UpdateCustomerRequest updateCustomerRequest, AddressEntry request) {
        // Kept so that AddAddressSuccessEvent can continue with updateUserData. The chain runs:
        // add address, update user, refresh profile, finish.
        mUpdateCustomerRequest = updateCustomerRequest;

        showProgressIndicator(R.string.progress_registering);
        getUserController().addShippingAddress(request);
    }

    @Override
    public void onResetPasswordSuccess() {
        // onBackPressed both closes the reset screen and hides the progress overlay.
        Toast.makeText(this, R.string.reset_password_success, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onResetPasswordError(Throwable err) {
        hideProgressIndicator();

        ClientErrorWrapper.showErrorDialog(this, err);
    }

    @Override
    public void onChangePasswordSuccess() {
        Toast.makeText(this, R.string.change_password_success, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onChangePasswordError(Throwable err) {
        hideProgressIndicator();

        ClientErrorWrapper.showErrorDialog(this, err);
    }

    @Override
    public void onRegisterClick(String firstName, String lastName, String phoneNumber, String email, String password) {
        showProgressIndicator(R.string.progress_registering);
        // The outcome is reported through the registration callbacks or events handled further
        // down.
        mAuthFragment.registerUser(email, password, firstName, lastName, phoneNumber);
    }

    @Override
    public void onRegisterFacebookClick(String firstName, String lastName, String phoneNumber, String email,
            String facebookToken) {
        showProgressIndicator(R.string.progress_registering);
        mAuthFragment.registerFacebookUser(facebookToken, email, firstName, lastName, phoneNumber);
    }

    // UserProfileFragment.Callbacks

    @Override
    public void onLogoutButtonClick() {
        // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it in
        // the task.
        logout();

        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onShippingPreferencesClick() {
        Intent i = new Intent(this, ShippingPreferencesActivity.class);
        startActivity(i);
    }

    /**
     * Displays progress indicator
     */
    public void showProgressIndicator(int progressMessageResourceId) {
        // While a "dialogs" fragment is showing, the overlay is not shown and the fragment
        // container stays as it is.
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogs");

        if (prev == null) {
            mFragmentContainer.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);

            // The argument is a string resource id, not literal text.
            mProgressTextView.setText(progressMessageResourceId);
        }
    }

    /**
     * Hides progress indicator
     */
    public void hideProgressIndicator() {
        // Always safe to call repeatedly; it only sets visibility.
        mProgressView.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * This method gets called when the user successfully logs in with Facebook. It will then attempt to login to the backend
     *
     * @param facebookSession Facebook session
     */
    private void onFacebookLogin(Session facebookSession) {
        // Exchanges the Facebook access token for a backend login through the headless fragment.
        mAuthFragment.loginUser(facebookSession.getAccessToken());
    }

    // UserRegistrationCallback

    @Override
    public void onRegistrationSuccess(String firstName) {
        // Counts the registration, then goes through the normal login path, which logs the login
        // type and refreshes the profile before finishing.
        hideProgressIndicator();

        trackNewUserRegistration();

        onAuthSuccess(AuthController.getInstance());
    }

    @Override
    public void onVolleyError(Throwable err) {
        hideProgressIndicator();

        ClientErrorWrapper.showErrorDialog(this, err);
    }

    // AuthListener

    @Override
    public void onAuthSuccess(AuthController authController) {
        // The activity does not finish here; finishActivity runs when UserProfileRefreshedEvent
        // arrives.
        hideProgressIndicator();

        // Let's track the event
        trackAuthEvent(authController.isFacebookUser() ? "LoginViaFacebook" : "LoginViaEmail");

        // Refresh user state information before finishing activity.
        getUserController().refreshUserProfile(true);
    }

    @Override
    public void onAuthError(Throwable err) {
        hideProgressIndicator();
        // The Facebook account has no matching customer: with complete details it is registered at
        // once, otherwise the user finishes the form.
        if (err instanceof NoAssociatedCustomerException) {
            NoAssociatedCustomerException handledErr = (NoAssociatedCustomerException) err;
            if (handledErr.hasAllInformationReady()) {
                mAuthFragment.registerFacebookUser(Session.getActiveSession().getAccessToken(),
                        handledErr.getEmailAddress(), handledErr.getFirstName(), handledErr.getLastName(),
                        handledErr.getPhoneNumber());
            } else {
                showRegisterFragment(Session.getActiveSession().getAccessToken(), handledErr.getEmailAddress(),
                        handledErr.getFirstName(), handledErr.getLastName(), handledErr.getPhoneNumber());
            }
        } else {
            // Any other failure shows the error and logs out of Facebook, so the next attempt
            // starts with a new session.
            ClientErrorWrapper.showErrorDialog(this, err);
            FacebookWrapper.logout();
        }
    }

    @Override
    public void onUserRecordUpdate(CustomerDetailRecord record) {
        Log.i(TAG, "Received new user record info");
        // The record is applied only while the profile screen is the current content.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof UserProfileFragment) {
            ( (UserProfileFragment) fragment ).setUserInfo(record);
        }
    }

    @Override
    public void onUserRecordError(Throwable error) {
        Log.e(TAG, "Failed to get user record info : " + error);
    }

    /**
     * An email login registers for push messages and finishes at once, without the profile refresh
     * that the Facebook path waits for.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        hideProgressIndicator();
        getGcmController().registerToGcm();

        // Let's track the event
        trackAuthEvent("LoginViaEmail");

        finishActivity();
    }

    public void onEventMainThread(LoginErrorEvent event) {
        hideProgressIndicator();

        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(RegisterCreditCardSuccessEvent event) {
        // Updates the card in the locally held profile; no refresh is requested.
        getUserProfile().updateCreditCard(event.creditCardEntry);

        hideProgressIndicator();
    }

    public void onEventMainThread(RegisterCreditCardFailedEvent event) {
        hideProgressIndicator();

        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(EditCardSuccessEvent event) {
        getUserProfile().updateCreditCard(event.entry);
        hideProgressIndicator();
    }

    public void onEventMainThread(EditCardFailedEvent event) {
        hideProgressIndicator();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    // EventBus

    public void onEventMainThread(AddAddressSuccessEvent event) {
        hideProgressIndicator();

        // With no pending customer update, the address step ends here.
        if (mUpdateCustomerRequest != null) {
            // We're going to the next step
            showProgressIndicator(R.string.progress_updating_user_data);
            getUserController().updateUserData(mUpdateCustomerRequest);
        }
    }

    public void onEventMainThread(AddAddressFailedEvent event) {
        hideProgressIndicator();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(UpdateUserSuccessEvent event) {
        // The refreshed profile produces UserProfileRefreshedEvent, which finishes the activity.
        hideProgressIndicator();

        // Let's refresh the user info
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(UpdateUserFailedEvent event) {
        hideProgressIndicator();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    @Override
    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        hideProgressIndicator();
        // A profile refresh failure uses a crouton rather than a modal dialog.
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }

    // EventBus

    public void onEventMainThread(UserRegistrationSuccessEvent event) {
        // Pops every registration step so that Back cannot return to the filled-in forms.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        hideProgressIndicator();
        setResult(RESULT_OK);

        AuthController authController = AuthController.getInstance();
        // Let's track the event
        trackAuthEvent(authController.isFacebookUser() ? "LoginViaFacebook" : "LoginViaEmail");

        trackNewUserRegistration();

        // The success screen is not on the back stack; its confirmation calls
        // onConfirmSuccessRegistration.
        onReplaceFragment(new RegistrationSuccessFragment(), false);
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // The user profile was refreshed, so the activity can be finished.
        finishActivity();
    }

    public void onEventMainThread(UserRegistrationFailedEvent event) {
        hideProgressIndicator();

        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    private void setBackgroundImageBlur(boolean blur) {
        ImageView iv = (ImageView) findViewById(R.id.imgBackground);
        if (blur) {
            // If no processed image file is returned, the view keeps its current image but
            // mIsBlurred still becomes true.
            final File blurredImageFile = ProcessedAppImageCache.getProcessedImageFile(this, 1);
            if (blurredImageFile != null) {
                ImageLoaderWrapper.getImageLoader().displayImage(blurredImageFile, iv, false);
            }
        } else {
            iv.setImageResource(R.drawable.bg_login);
        }

        mIsBlurred = blur;
    }

    @Override
    public void onMainUserInfoFilled(String email, String password, UpdateCustomerRequest request) {
        // The existing request is reused when the user comes back to the first step, so later
        // steps keep their answers.
        if (mUserRegistrationRequest == null) {
            mUserRegistrationRequest = new UserRegistrationRequest();
        }

        mUserRegistrationRequest = RegistrationRequestHelper.adaptRegistrationRequest(mUserRegistrationRequest,
                request);

        // Password and email are set after the helper adapts the request, so these typed values
        // override it.
        mUserRegistrationRequest.password = password;
        mUserRegistrationRequest.email_address = email;

        // Passes the earlier shipping address, if any, so the second step can pre-fill it.
        RegistrationSecondStepFragment fragment = RegistrationSecondStepFragment.createInstance(mUserRegistrationRequest.shipping_address);
        onReplaceFragment(fragment, true);

    }

    @Override
    public void onShippingAddressFilled(AddressEntry shippingAddress) {
        // Requires mUserRegistrationRequest to have been created by onMainUserInfoFilled.
        mUserRegistrationRequest.shipping_address = shippingAddress;
        RegistrationThirdStepFragment fragment = RegistrationThirdStepFragment.newInstance(shippingAddress);
        onReplaceFragment(fragment, true);
    }

    @Override
    public void onShippingAddressFilled(String firstName, String lastName, AddressEntry addressEntry) {
        mUserRegistrationRequest.shipping_address = addressEntry;
        // Names are replaced only when both are given; otherwise the first step's names stay.
        if (firstName != null && lastName != null) {
            mUserRegistrationRequest.given_name = firstName;
            mUserRegistrationRequest.family_name = lastName;
        }
        RegistrationThirdStepFragment fragment = RegistrationThirdStepFragment.newInstance(addressEntry);
        onReplaceFragment(fragment, true);
    }

    @Override
    public void onUserPaymentDataFilled(AddressEntry paymentAddress, Card creditCard, String preferredPaymentMethod) {
        // The last step fills the payment fields and sends the whole request; the result arrives
        // as UserRegistrationSuccessEvent or UserRegistrationFailedEvent.
        mUserRegistrationRequest.preferred_payment_method = preferredPaymentMethod;
        mUserRegistrationRequest.billing_address = paymentAddress;
        mUserRegistrationRequest.card = creditCard;

        showProgressIndicator(R.string.progress_registering);
        getUserController().registerNewUser(mUserRegistrationRequest);
    }

    @Override
    public void onConfirmSuccessRegistration() {
        finishActivity();
    }

    /**
     * Tracks the authentication event
     *
     * @param loginType LoginViaEmail, LoginViaFacebook, etc.
     */
    private void trackAuthEvent(String loginType) {
        AnalyticsUtils.getInstance().trackEvent("App", "UserEvent", loginType, null);
    }

    /**
     * Tracks new user registration
     */
    private void trackNewUserRegistration() {
        AuthController authController = AuthController.getInstance();
        // A user who is neither a Facebook nor a regular user records no registration event.
        if (authController.isFacebookUser()) {
            AnalyticsUtils.getInstance().trackRegistration("facebook");
        } else if (authController.isRegularUser()) {
            AnalyticsUtils.getInstance().trackRegistration("email");
        }
    }

    private void finishActivity() {
        // A caller that asked for the result gets RESULT_OK; otherwise HomeActivity is opened
        // before this activity finishes.
        if (mReturnResultToCaller) {
            setResult(RESULT_OK);
            finish();
        } else {
            // No caller expects a result, so open the Home screen after the user logs in.
            final Intent i = new Intent(this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            finish();
        }
    }

    @Override
    protected boolean isTopLevel() {
        // When a caller waits for a result, the activity is never top level, so Up acts as Back
        // instead of being handled by the drawer.
        return mReturnResultToCaller ? false : super.isTopLevel();
    }

    @Override
    public void onSignInAsGuestClicked() {
        // A guest skips authentication and leaves through the same exit as a completed login.
        finishActivity();
    }

    @Override
    public void onCreditCardSelected(CustomerDetailRecord customerDetailRecord, CreditCardEntry creditCardEntry) {
        // Only sends the preferred card change; the record argument is not used.
        getUserController().setCreditCardPreferred(creditCardEntry);
    }

    @Override
    public void onEditCreditCardSelected(CustomerDetailRecord customerDetailRecord, String cardId) {
        // The edit screen is chosen by the integer code; only card editing passes a card id.
        startUserAccountEditActivity(customerDetailRecord, 1, cardId);
    }

    @Override
    public void onEditShippingAddressSelected(CustomerDetailRecord customerDetailRecord) {
        startUserAccountEditActivity(customerDetailRecord, 2, null);
    }

    @Override
    public void onAddCreditCardSelected(CustomerDetailRecord customerDetailRecord) {
        startUserAccountEditActivity(customerDetailRecord, 3, null);
    }

    @Override
    protected boolean isAuthActivity() {
        return true;
    }

    /**
     * Builds the intent extras "fragmentType", the customer record and "cardId", the last of which
     * is null except when a card is edited.
     */
    private void startUserAccountEditActivity(CustomerDetailRecord customerDetailRecord, int editFragmentType, String cardId) {
        final Intent intent = new Intent(this, UserAccountEditActivity.class);
        intent.putExtra("fragmentType", editFragmentType);
        intent.putExtra("com.fentazo.auctions.ui.UserRecord", customerDetailRecord);
        intent.putExtra("cardId", cardId);
        startActivity(intent);
    }
}
