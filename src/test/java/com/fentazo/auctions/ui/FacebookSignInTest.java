/*
 * Signs in through signInWithFacebook with a given token and checks the outcome: an account that
 * signs in, an unknown user who is registered at once or given a prefilled form, or an error.
 * awaitSignedIn is the shared success check: it takes the profile from the first
 * UserProfileRefreshedEvent, then checks that the auth screen is finishing, that Home was started
 * and that the account is marked as a Facebook user. Since the Facebook session lives in statics,
 * it is closed and cleared after each test, so no sign-in leaks into the next test.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegisterFragment;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign in with Facebook (the Facebook SDK 3.23.1; see StubServerTest.signInWithFacebook), and register an
 * account linked to an unknown Facebook user.
 */
public class FacebookSignInTest extends StubServerTest {

    /**
     * Returns the profile carried by the refresh event, so callers can check the signed-in email
     * and phone.
     */
    private CustomerDetailRecord awaitSignedIn(AuthActivity auth) {
        CustomerDetailRecord profile = await(UserProfileRefreshedEvent.class).getUserDetails();
        // Runs the posted work, so the finish and the start of Home can be seen.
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
        // This token belongs to a Facebook user already linked to an account.
        AuthActivity auth = signInWithFacebook("EAAFbMaria100001");
        assertEquals("maria@example.com", awaitSignedIn(auth).getEmail());
    }

    @Test
    public void anUnknownFacebookUserWithAllDetailsIsRegisteredAndSignedIn() {
        // An unknown Facebook user whose details suffice is registered without a form and signed
        // in.
        AuthActivity auth = signInWithFacebook("EAAFbTom100002");
        CustomerDetailRecord profile = awaitSignedIn(auth);
        assertEquals("tom@example.com", profile.getEmail());
        assertEquals("207-555-0177", profile.getPhoneNumber());
    }

    @Test
    public void anUnknownFacebookUserCompletesThePrefilledRegistration() throws Exception {
        // This user's details do not suffice, so the auth screen swaps in RegisterFragment,
        // prefilled from Facebook.
        AuthActivity auth = signInWithFacebook("EAAFbAna100003");
        waitFor(() -> auth.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof RegisterFragment);
        assertEquals("Ana", text(auth, R.id.txtFirstName));
        assertEquals("ana@example.com", text(auth, R.id.txtEmail));
        // For this path the form hides the password field.
        assertEquals(View.GONE, auth.findViewById(R.id.txtPassword).getVisibility());

        // An incomplete address fails the email check on the field itself, before the terms are
        // looked at.
        type(auth, R.id.txtEmail, "ana@");
        tap(auth, R.id.btnRegister);
        assertEquals(auth.getString(R.string.registration_validate_email_error),
                ((TextView) auth.findViewById(R.id.txtEmail)).getError().toString());

        type(auth, R.id.txtEmail, "jane@example.com");
        tap(auth, R.id.btnRegister);
        // A valid email with the terms unticked stops at the terms alert.
        assertEquals(auth.getString(R.string.registration_confirm_terms_and_services), latestAlert());
        // Clears the alert, so the wait below sees only the alert the next tap raises.
        ShadowAlertDialog.reset();
        tap(auth, R.id.terms);
        tap(auth, R.id.btnRegister);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // An email that is already taken is refused with an alert naming it, and the account stays
        // unregistered.
        assertTrue(latestAlert().contains("jane@example.com"));
        assertFalse(AuthController.getInstance().isRegistered());

        type(auth, R.id.txtEmail, "ana.silva@example.com");
        tap(auth, R.id.btnRegister);
        // A free email completes the registration and signs in.
        assertEquals("ana.silva@example.com", awaitSignedIn(auth).getEmail());
    }

    @Test
    public void aTokenTheHouseCannotVerifyShowsTheFacebookErrorAndClosesTheSession() throws Exception {
        // The server rejects this token, so an alert shows the Facebook error and the session is
        // closed.
        AuthActivity auth = signInWithFacebook("EAAFbExpired");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(auth.getString(R.string.error_exception_facebookapi), latestAlert());
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(AuthController.getInstance().isRegistered());
    }
}
