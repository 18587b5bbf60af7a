package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegisterFragment;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12: sign in with Facebook (the Facebook SDK 3.23.1), and register an account linked to an unknown Facebook user.
 * Facebook's sign-in service can't be reached here: the SDK's own LoginActivity runs, and its web dialog gets the redirect
 * Facebook's page would send, with an access token the stand-in server knows (seed.json, facebook_users).
 */
public class FacebookSignInTest extends StubServerTest {

    private AuthActivity signInWithFacebook(String facebookToken) {
        AuthActivity auth = follow(drawer(startHome(), R.id.lblLogin));
        ActivityController<? extends Activity> controller = this.controller;
        auth.findViewById(R.id.btnFacebookLogin).performClick();
        Intent facebookLogin = shadowOf(auth).getNextStartedActivity();
        controller.pause().stop();
        shadowOf(auth.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted on install, as the manifest asks
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, facebookLogin);
        shadowOf(loginController.get()).setCallingPackage(auth.getPackageName()); // it was started for a result
        LoginActivity login = loginController.setup().get();

        idle();
        // Facebook's sign-in page can't be reached: its web dialog gets the redirect that carries the access token
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=" + facebookToken + "&expires_in=5183999");
        idle();
        assertTrue(login.isFinishing());
        controller.restart();
        shadowOf(auth).receiveResult(facebookLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        return auth;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private CustomerDetailRecord awaitSignedIn(AuthActivity auth) {
        CustomerDetailRecord profile = await(UserProfileRefreshedEvent.class).getUserDetails();
        idle();
        assertTrue(auth.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthController.getInstance().isFacebookUser());
        return profile;
    }

    @After
    public void signOutOfFacebook() {
        Session.getActiveSession().closeAndClearTokenInformation(); // the SDK keeps its session and token cache in statics
    }

    @Test
    public void aLinkedFacebookAccountSignsIn() {
        AuthActivity auth = signInWithFacebook("EAAFbMaria100001");
        assertEquals("maria@example.com", awaitSignedIn(auth).getEmail());
    }

    @Test
    public void anUnknownFacebookUserWithAllDetailsIsRegisteredAndSignedIn() {
        AuthActivity auth = signInWithFacebook("EAAFbTom100002");
        CustomerDetailRecord profile = awaitSignedIn(auth);
        assertEquals("tom@example.com", profile.getEmail());
        assertEquals("207-555-0177", profile.getPhoneNumber());
    }

    @Test
    public void anUnknownFacebookUserCompletesThePrefilledRegistration() throws Exception {
        AuthActivity auth = signInWithFacebook("EAAFbAna100003");
        waitFor(() -> auth.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof RegisterFragment);
        assertEquals("Ana", text(auth, R.id.txtFirstName));
        assertEquals("ana@example.com", text(auth, R.id.txtEmail));
        assertEquals(View.GONE, auth.findViewById(R.id.txtPassword).getVisibility());

        type(auth, R.id.txtEmail, "ana@");
        tap(auth, R.id.btnRegister);
        assertEquals(auth.getString(R.string.registration_validate_email_error),
                ((TextView) auth.findViewById(R.id.txtEmail)).getError().toString());

        type(auth, R.id.txtEmail, "jane@example.com");
        tap(auth, R.id.btnRegister);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(latestAlert().contains("jane@example.com"));
        assertFalse(AuthController.getInstance().isRegistered());

        type(auth, R.id.txtEmail, "ana.silva@example.com");
        tap(auth, R.id.btnRegister);
        assertEquals("ana.silva@example.com", awaitSignedIn(auth).getEmail());
    }

    @Test
    public void aTokenTheHouseCannotVerifyShowsTheFacebookErrorAndClosesTheSession() throws Exception {
        AuthActivity auth = signInWithFacebook("EAAFbExpired");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(auth.getString(R.string.error_exception_facebookapi), latestAlert());
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(AuthController.getInstance().isRegistered());
    }
}
