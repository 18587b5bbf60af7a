package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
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

import java.util.Arrays;

/**
 * Job 12: sign in with Facebook (the Facebook SDK 3.23.1), and register an account linked to an unknown Facebook user.
 * Facebook's sign-in service can't be reached here: after the app has started the SDK's LoginActivity, the session is
 * opened from an access token the stand-in server knows (seed.json, facebook_users), and the user comes back.
 */
public class FacebookSignInTest extends StubServerTest {

    private ActivityController<AuthActivity> controller;

    private AuthActivity signInWithFacebook(String facebookToken) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        controller = Robolectric.buildActivity(AuthActivity.class, SignInTest.tapDrawerItem(home, R.id.lblLogin)).setup();
        AuthActivity auth = controller.get();
        auth.findViewById(R.id.btnFacebookLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());

        Session.openActiveSessionWithAccessToken(auth, AccessToken.createFromExistingAccessToken(facebookToken, null, null,
                AccessTokenSource.WEB_VIEW, Arrays.asList("email")), null);
        controller.pause().resume();
        return auth;
    }

    private CustomerDetailRecord awaitSignedIn(AuthActivity auth) {
        CustomerDetailRecord profile = await(UserProfileRefreshedEvent.class).getUserDetails();
        idle();
        assertTrue(auth.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthController.getInstance().isFacebookUser());
        return profile;
    }

    private static String text(AuthActivity auth, int id) {
        return ((TextView) auth.findViewById(id)).getText().toString();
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
    public void anUnknownFacebookUserCompletesThePrefilledRegistration() {
        AuthActivity auth = signInWithFacebook("EAAFbAna100003");
        long end = System.currentTimeMillis() + 10000;
        while (!(auth.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof RegisterFragment)
                && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals("Ana", text(auth, R.id.txtFirstName));
        assertEquals("ana@example.com", text(auth, R.id.txtEmail));
        assertEquals(View.GONE, auth.findViewById(R.id.txtPassword).getVisibility());

        ((TextView) auth.findViewById(R.id.txtEmail)).setText("ana@");
        auth.findViewById(R.id.btnRegister).performClick();
        assertEquals(auth.getString(R.string.registration_validate_email_error),
                ((TextView) auth.findViewById(R.id.txtEmail)).getError().toString());

        ((TextView) auth.findViewById(R.id.txtEmail)).setText("jane@example.com");
        auth.findViewById(R.id.btnRegister).performClick();
        end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            idle();
        }
        System.out.println("DIALOG " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage() + " after " + (System.currentTimeMillis() - end + 10000));
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("jane@example.com"));
        assertFalse(AuthController.getInstance().isRegistered());

        ((TextView) auth.findViewById(R.id.txtEmail)).setText("ana.silva@example.com");
        auth.findViewById(R.id.btnRegister).performClick();
        assertEquals("ana.silva@example.com", awaitSignedIn(auth).getEmail());
    }
}
