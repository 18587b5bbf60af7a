/*
 * Exercises account flows that start from the drawer's Login entry: a three-step registration that
 * ends signed in with a card, the first step's validation, a server refusal of an email already in
 * use, a password reset, and a password change on phone and tablet layouts. The helpers chain in
 * order: openLogin reuses one home screen per test, fillFirstStep and register fill the steps one
 * after another, and openChangePassword signs in before opening the profile's option. Outcomes are
 * read from events the app posts, toasts, alerts and the views on screen.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.UserRegistrationFailedEvent;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;

/**
 * Register a new account in three steps, reset a forgotten password and
 * change the password, each from the drawer's Login at the app's start.
 */
public class RegisterAndPasswordsTest extends StubServerTest {

    /**
     * Started lazily and kept, so several openLogin calls within one test follow the drawer of the
     * same home activity; JUnit builds a fresh instance per test, so each test begins with null.
     */
    private HomeActivity home;

    /** The start, then the drawer's Login: the screen it starts. */
    private AuthActivity openLogin() {
        if (home == null) {
            home = startHome();
        }
        return follow(drawer(home, R.id.lblLogin));
    }

    /** Whether the screen shows this text (the fragments' field errors are Croutons at the top). */
    static boolean shows(View view, String text) {
        // Depth-first search of the view tree: a TextView matches only on exact text, a ViewGroup
        // searches each child in order, and any other view gives false. For example, a decor view
        // whose nested layout holds the error TextView returns true after recursing down to it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String string(int id) {
        // Reads from the application instance, so static helpers with no activity at hand can
        // still resolve string resources.
        return BaseApplication.getAppInstance().getString(id);
    }

    /** Fills the first registration step with matching passwords and the terms accepted. */
    private static void fillFirstStep(Activity auth, String email) {
        // btnRegister switches the login screen to the registration form, so it has to come before
        // typing into the reg fields.
        tap(auth, R.id.btnRegister);
        type(auth, R.id.regEmail, email);
        type(auth, R.id.regPassword, "tulips42");
        type(auth, R.id.regConfirmPassword, "tulips42");
        type(auth, R.id.regName, "annieb");
        type(auth, R.id.regPhone, "+33 1 40 00 00 00");
        // Each tap toggles the terms checkbox; the validation test taps it a second time to leave
        // it unchecked.
        tap(auth, R.id.regCheckboxTerms);
    }

    /** Goes through the three steps; the country comes from SelectCountryActivity, the card from card.io. */
    private void register(AuthActivity auth, String email) {
        fillFirstStep(auth, email);
        tap(auth, R.id.regBtnNext);

        type(auth, R.id.regFirstName, "Anne");
        type(auth, R.id.regLastName, "Bernard");
        // The country typed here is expected to come back as the code FR on the saved record, as
        // the registration test asserts.
        fillAddress(auth, "12 rue des Lilas", "Lyon", "69003", "France");
        tap(auth, R.id.regBtnNext);

        // card.io's scan starts its camera activity (a device), which hands back the card it read
        tap(auth, R.id.lblScanCreditCard);
        Intent scan = shadowOf(auth).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The expiry is two years past the current year, so the scanned card is not already
        // expired whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4242424242424242", 11, year, "123", null, null));
        // The result is delivered to the activity's onActivityResult as if card.io's activity had
        // returned RESULT_CARD_INFO carrying the scan extra.
        shadowOf(auth).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, scanned);
        type(auth, R.id.txtCardholderName, "Anne Bernard");
        tap(auth, R.id.registrationUseShippingAddress);
        tap(auth, R.id.regBtnNext);
    }

    @Test
    public void registersInThreeStepsIsSignedInWithTheTokenizedCardAndSignsInAgain() {
        AuthActivity auth = openLogin();
        register(auth, "anne@example.fr");
        // Registration is sent to the server asynchronously; waiting for the success event and
        // then idling lets the finish step appear before btnFinish is tapped.
        await(UserRegistrationSuccessEvent.class);
        idle();
        tap(auth, R.id.btnFinish);

        assertEquals(HomeActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
        assertTrue(AuthController.getInstance().isRegistered());
        CustomerDetailRecord me = BaseApplication.getAppInstance().getUserController().getUserProfile();
        assertEquals("anne@example.fr", me.getEmail());
        assertEquals("Anne Bernard", me.getName());
        assertEquals("Lyon", me.getShippingAddress().getLocality());
        assertEquals("FR", me.getShippingAddress().getCountryCode());
        // Built from the number passed to CreditCard above: the record keeps the brand and the
        // last four digits, 4242, with the rest masked.
        assertEquals("visa **** 4242", me.getCreditCards().get(0).getCardInfo());
        assertEquals(11, me.getCreditCards().get(0).getExpMonth());

        // Signing out from the profile screen resets the auth state, so the next openLogin shows
        // the sign-in form and the login is checked against the new account's password.
        shadowOf(openLogin()).clickMenuItem(R.id.menu_logout);
        signIn(openLogin(), "anne@example.fr", "tulips42");
        await(LoginSuccessEvent.class);
        assertTrue(AuthController.getInstance().isRegistered());
    }

    @Test
    public void theFirstStepRefusesMismatchedPasswordsThenMissingTerms() {
        AuthActivity auth = openLogin();
        fillFirstStep(auth, "carl@example.com");
        // Only the confirmation is retyped, leaving tulips42 against tulips24, so Next must show
        // the mismatch error and stay on the first step.
        type(auth, R.id.regConfirmPassword, "tulips24");
        tap(auth, R.id.regBtnNext);
        assertTrue(shows(auth.getWindow().getDecorView(), string(R.string.bidder_registration_password_confirm_must_be_thesame)));

        type(auth, R.id.regConfirmPassword, "tulips42");
        // The second tap unchecks the terms, so with matching passwords the next refusal comes
        // from the terms check and appears as a toast.
        tap(auth, R.id.regCheckboxTerms);
        tap(auth, R.id.regBtnNext);
        assertEquals(string(R.string.bidder_registration_should_accept_terms), ShadowToast.getTextOfLatestToast());
        // The email field is still shown, which proves the form did not advance to the next step.
        assertTrue(auth.findViewById(R.id.regEmail).isShown());
    }

    @Test
    public void anEmailAlreadyTakenIsRefusedWithTheServersMessage() {
        AuthActivity auth = openLogin();
        register(auth, "jane@example.com");
        await(UserRegistrationFailedEvent.class);
        idle();
        // The alert text is the message from the server's refusal, not a local string.
        assertEquals("The email address jane@example.com is already registered", latestAlert());
        assertFalse(AuthController.getInstance().isRegistered());
    }

    @Test
    public void aForgottenPasswordIsResetByEmail() throws Exception {
        AuthActivity auth = openLogin();
        tap(auth, R.id.btnForgotPassword);
        type(auth, R.id.txtEmail, "jane@example.com");
        tap(auth, R.id.btnResetPassword);
        // waitFor reports whether the condition came true; the toast is only shown once the reset
        // request completes.
        assertTrue(waitFor(() -> string(R.string.reset_password_success).equals(ShadowToast.getTextOfLatestToast())));
        idle();
        // After a successful reset the forgot-password form gives way to the sign-in form.
        assertTrue(auth.findViewById(R.id.btnLogin).isShown());
    }

    /** Signs in from the drawer's Login, then opens Login again (now the profile) and its change-password option. */
    private AuthActivity openChangePassword(String email, String password) {
        signIn(openLogin(), email, password);
        await(LoginSuccessEvent.class);
        AuthActivity profile = openLogin();
        tap(profile, R.id.profile_option_change_password);
        return profile;
    }

    /**
     * Sets the three fields under the given root and submits; the root is the profile's fragment
     * container on a phone or the dialog fragment's view on a tablet, so one helper serves both
     * layouts.
     */
    private static void changePassword(View form, String oldPassword, String newPassword, String confirmation) {
        ((TextView) form.findViewById(R.id.txtOldPassword)).setText(oldPassword);
        ((TextView) form.findViewById(R.id.txtNewPassword)).setText(newPassword);
        ((TextView) form.findViewById(R.id.txtConfirmPassword)).setText(confirmation);
        form.findViewById(R.id.btnChangePassword).performClick();
        // Idling lets a locally reported error or the queued request run before the caller checks
        // the result.
        idle();
    }

    @Test
    public void theChangedPasswordSignsInAfterSignOut() throws Exception {
        AuthActivity profile = openChangePassword("bob@example.com", "hunter22");
        changePassword(profile.findViewById(R.id.fragment), "hunter22", "hunter33", "hunter33");
        assertTrue(waitFor(() -> string(R.string.change_password_success).equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(profile).clickMenuItem(R.id.menu_logout);
        assertFalse(AuthController.getInstance().isRegistered());

        signIn(openLogin(), "bob@example.com", "hunter33");
        // The count 1 covers the success event already raised by the first sign-in inside
        // openChangePassword, so the wait is for the new one.
        await(LoginSuccessEvent.class, 1);
        assertEquals("bob@example.com", BaseApplication.getAppInstance().getUserController().getUserProfile().getEmail());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheDialogRefusesMismatchedThenAWrongOldPassword() throws Exception {
        AuthActivity profile = openChangePassword("jane@example.com", "secret123");
        // At sw600dp-land the change-password option opens as a dialog fragment tagged dialogs,
        // instead of replacing the fragment in the container.
        View dialog = profile.getSupportFragmentManager().findFragmentByTag("dialogs").getView();
        // The old password is wrong and the confirmation differs, and the mismatch is reported
        // locally before anything reaches the server.
        changePassword(dialog, "secret999", "secret456", "secret654");
        assertTrue(shows(profile.getWindow().getDecorView(), string(R.string.bidder_registration_password_confirm_must_be_thesame)));

        changePassword(dialog, "secret999", "secret456", "secret456");
        // With matching new passwords the request reaches the server, which refuses the wrong old
        // password; the alert appears only once that response arrives.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(string(R.string.change_password_wrong_credentials), latestAlert());
    }
}
