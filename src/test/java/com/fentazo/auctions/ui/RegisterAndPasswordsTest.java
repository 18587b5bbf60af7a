package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.card.payment.CardIOActivity;

import java.time.Duration;

/**
 * Jobs 13, 15 and 17 of the inventory: register a new account in three steps, reset a forgotten password and
 * change the password, each from the drawer's Login at the app's start.
 */
public class RegisterAndPasswordsTest extends StubServerTest {

    private HomeActivity home;

    /** The start, then the drawer's Login: the screen it starts. */
    private AuthActivity openLogin() {
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        home.findViewById(R.id.lblLogin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return Robolectric.buildActivity(AuthActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String error(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    private static String string(int id) {
        return BaseApplication.getAppInstance().getString(id);
    }

    /** Fills the first registration step with matching passwords and the terms accepted. */
    private static void fillFirstStep(Activity auth, String email) {
        tap(auth, R.id.btnRegister);
        type(auth, R.id.regEmail, email);
        type(auth, R.id.regPassword, "tulips42");
        type(auth, R.id.regConfirmPassword, "tulips42");
        type(auth, R.id.regName, "annieb");
        type(auth, R.id.regPhone, "+33 1 40 00 00 00");
        tap(auth, R.id.regCheckboxTerms);
    }

    /** Goes through the three steps; the country comes from SelectCountryActivity, the card from card.io. */
    private void register(AuthActivity auth, String email) {
        fillFirstStep(auth, email);
        tap(auth, R.id.regBtnNext);

        type(auth, R.id.regFirstName, "Anne");
        type(auth, R.id.regLastName, "Bernard");
        type(auth, R.id.txtAddressLine1, "12 rue des Lilas");
        type(auth, R.id.txtCity, "Lyon");
        type(auth, R.id.txtPostalCode, "69003");
        tap(auth, R.id.txtCountry);
        Intent selectCountry = shadowOf(auth).getNextStartedActivity();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, selectCountry).setup().get();
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("France".equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(countries.isFinishing());
        shadowOf(auth).receiveResult(selectCountry, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        tap(auth, R.id.regBtnNext);

        // card.io's scan starts its camera activity (a device); the card is then typed in
        tap(auth, R.id.lblScanCreditCard);
        assertEquals(CardIOActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        type(auth, R.id.txtCreditCardNumber, "4242 4242 4242 4242");
        ((Spinner) auth.findViewById(R.id.spinnerCreditCardExpirationMonth)).setSelection(10);
        ((Spinner) auth.findViewById(R.id.spinnerCreditCardExpirationYear)).setSelection(2);
        type(auth, R.id.txtCreditCardCVV, "123");
        type(auth, R.id.txtCardholderName, "Anne Bernard");
        tap(auth, R.id.registrationUseShippingAddress);
        tap(auth, R.id.regBtnNext);
    }

    @Test
    public void registersInThreeStepsThenIsSignedInWithTheTokenizedCard() {
        AuthActivity auth = openLogin();
        register(auth, "anne@example.fr");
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
        assertEquals("visa **** 4242", me.getCreditCards().get(0).getCardInfo());
        assertEquals(11, me.getCreditCards().get(0).getExpMonth());
    }
}
