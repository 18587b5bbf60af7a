/*
 * Tests the profile screens by driving real activities: the user signs in from the drawer, taps
 * Login again to reach the profile, then opens one of its options. ActivityController lifecycles
 * are stepped by hand. The profile is paused and stopped while a child screen is on top, then
 * restarted and resumed once that screen finishes. Results are checked both on screen and on the
 * server, through a direct GET /v1/me made with the app's own token. openProfileOption must run
 * first in each test, because open and back depend on the profile controller it stores.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AuthController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * From the profile, a signed-in user manages the payment cards, edits the contact details and
 * the address, and chooses how the lots of an auction are shipped.
 */
public class AccountInfoTest extends CatalogScreenTest {

    /**
     * The profile screen's controller, set by openProfileOption and then paused or resumed by open
     * and back.
     */
    private ActivityController<? extends Activity> profile;

    /** Signs in from the drawer's Login, opens Login again (now the profile) and taps this option. */
    private AuthActivity openProfileOption(String email, String password, int option) {
        // startHome leaves the home controller in controller; it is saved here because each follow
        // call replaces controller.
        HomeActivity home = startHome();
        ActivityController<? extends Activity> homeScreen = controller;
        signIn(follow(drawer(home, R.id.lblLogin)), email, password);
        await(LoginSuccessEvent.class);
        idle();
        // controller now belongs to the sign-in screen that follow opened.
        controller.pause().stop(); // the sign-in screen has gone back to home
        // Once the user is signed in, the same drawer entry opens the profile instead of the
        // sign-in form.
        AuthActivity auth = follow(drawer(home, R.id.lblLogin));
        // Kept in profile because the follow calls made later overwrite controller.
        profile = controller;
        // Home is stopped only after the profile has started, the order Android uses when a new
        // screen covers an old one.
        homeScreen.pause().stop();
        tap(auth, option);
        return auth;
    }

    /** Follows the intent into the next screen while the profile waits behind it. */
    private <T extends Activity> T open(Intent intent) {
        // Stops the profile before the new screen starts, so its lifecycle matches a real back
        // stack; back brings it to the front again.
        profile.pause().stop();
        return follow(intent);
    }

    /** Once the screen on top has finished, the profile comes back to the front. */
    private void back(Activity top) {
        // waitFor can give up without the screen finishing; the assert makes such a screen fail
        // here.
        waitFor(top::isFinishing);
        assertTrue(top.isFinishing());
        // The checks made after back expect the resumed profile to show the data changed on the
        // closed screen.
        profile.restart().resume();
        idle();
    }

    private GridView cardList(AuthActivity auth) {
        GridView cards = (GridView) auth.findViewById(R.id.account_info_card_list);
        // The grid creates its child rows only after measure and layout; without these calls
        // getChildCount would be zero with no window. The 1000 by 1000 area is enough for the few
        // rows these tests read.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        return cards;
    }

    /** The texts of the card rows, a '*' before the preferred card. */
    private String cards(AuthActivity auth) {
        // For example, "*visa **** 4242; mastercard **** 4444; " when the first card is preferred.
        GridView cards = cardList(auth);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            boolean preferred = ((RadioButton) cards.getChildAt(i).findViewById(R.id.account_info_c_card_radiobtn)).isChecked();
            shown.append(preferred ? "*" : "").append(text(cards.getChildAt(i), R.id.account_info_c_card)).append("; ");
        }
        return shown.toString();
    }

    /**
     * Clicks the view with this id inside the given row, then idles so the click handler runs.
     * Returns the intent the click started, or null if it started none.
     */
    private Intent tapCard(AuthActivity auth, int row, int id) {
        cardList(auth).getChildAt(row).findViewById(id).performClick();
        idle();
        return shadowOf(auth).getNextStartedActivity();
    }

    /** What the stand-in holds of the signed-in customer: GET /v1/me with the app's token. */
    private static JsonObject me() {
        // Bypasses the app's own client, but sends the app's bearer token, so it reads the same
        // account that the app signed in as.
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl() + "/v1/me").openConnection();
            get.setRequestProperty("Authorization", "Bearer " + AuthController.getInstance().getAuthToken());
            try (InputStreamReader in = new InputStreamReader(get.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("response");
            }
        } catch (IOException e) {
            // Rethrown unchecked so callers, including the lambdas passed to waitFor, need not
            // declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds "brand last4 month/year; " per stored card, with "*" before the preferred one, e.g.
     * "visa 4242 8/2031; *mastercard 4444 3/2030; ".
     */
    private static String storedCards() {
        StringBuilder stored = new StringBuilder();
        for (JsonElement e : me().getAsJsonArray("credit_cards")) {
            JsonObject card = e.getAsJsonObject();
            stored.append(card.get("preferred").getAsBoolean() ? "*" : "").append(card.get("brand").getAsString())
                    .append(' ').append(card.get("last4").getAsString()).append(' ').append(card.get("exp_month").getAsInt())
                    .append('/').append(card.get("exp_year").getAsInt()).append("; ");
        }
        return stored.toString();
    }

    /** Hands the card form a card.io scan of a Visa card that expires in this month, so many years from now. */
    private static void scanCard(Activity screen, int month, int yearsFromNow) {
        // Taps Scan and checks that the started intent targets CardIOActivity, then answers it as
        // card.io would.
        tap(screen, R.id.lblScanCreditCard);
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The year is counted from the current calendar year, so a negative yearsFromNow gives a
        // date in the past, as the expired-card test uses with -1.
        int year = Calendar.getInstance().get(Calendar.YEAR) + yearsFromNow;
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4000056655665556", month, year, "321", null, null));
        // Delivers the scan to the form's onActivityResult with RESULT_CARD_INFO and the
        // CreditCard extra.
        shadowOf(screen).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, scanned);
    }

    @Test
    public void cardsArePreferredEditedDeletedAndAddedThroughTheStripeStandIn() {
        AuthActivity auth = openProfileOption("lena@example.com", "cards505", R.id.profile_option_account_info);
        assertEquals("*visa **** 4242; mastercard **** 4444; ", cards(auth));

        // Tapping the second row's radio button makes the mastercard preferred. The save is
        // asynchronous, so the stored cards are polled until the change shows.
        tapCard(auth, 1, R.id.account_info_c_card_radiobtn);
        assertTrue(waitFor(() -> storedCards().startsWith("visa 4242 8/2031; *mastercard 4444 3/2030")));
        assertEquals("visa **** 4242; *mastercard **** 4444; ", cards(auth));

        // tapCard returns the intent for the edit screen, and open pauses the profile before
        // following it.
        UserAccountEditActivity edit = open(tapCard(auth, 0, R.id.account_info_edit_c_card_info_layout));
        assertEquals("visa **** 4242", text(edit, R.id.edit_card_name));
        ((Spinner) edit.findViewById(R.id.edit_card_spinner_month)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.edit_card_spinner_year)).setSelection(3);
        type(edit, R.id.edit_card_owner_name, "Lena M. Park");
        tap(edit, R.id.edit_card_btn_submit);
        await(EditCardSuccessEvent.class);
        back(edit);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Month position 1 and year position 3 are stored as month 2 and the current year plus 3;
        // the year is read at test time, so the check holds in any year.
        assertEquals("visa 4242 2/" + (year + 3) + "; *mastercard 4444 3/2030; ", storedCards());
        assertEquals("Lena M. Park", me().getAsJsonArray("credit_cards").get(0).getAsJsonObject().get("name").getAsString());

        edit = open(tapCard(auth, 1, R.id.account_info_edit_c_card_info_layout));
        tap(edit, R.id.edit_card_btn_delete);
        await(DeleteCreditCardSuccessEvent.class);
        back(edit);
        // After the delete, only the first card's row is left in the grid.
        assertEquals("visa **** 4242; ", cards(auth));

        tap(auth, R.id.account_info_add_c_card_layout);
        edit = open(shadowOf(auth).getNextStartedActivity());
        // A November expiry two years ahead; the assertion after it checks that the scan filled
        // both spinners.
        scanCard(edit, 11, 2);
        assertEquals("November " + (year + 2), ((Spinner) edit.findViewById(R.id.spinnerCreditCardExpirationMonth)).getSelectedItem()
                + " " + ((Spinner) edit.findViewById(R.id.spinnerCreditCardExpirationYear)).getSelectedItem());
        type(edit, R.id.txtCardholderName, "Lena Park");
        tap(edit, R.id.btnAddCard);
        await(RegisterCreditCardSuccessEvent.class);
        back(edit);
        // The added card goes after the existing one and is not made the preferred card.
        assertEquals("visa 4242 2/" + (year + 3) + "; visa 5556 11/" + (year + 2) + "; ", storedCards());
        assertEquals("visa **** 4242; visa **** 5556; ", cards(auth));

        tap(auth, R.id.account_info_add_c_card_layout);
        edit = open(shadowOf(auth).getNextStartedActivity());
        scanCard(edit, 11, 2);
        // The stored card takes its last four digits and brand from the typed number, but its
        // expiry from the scan.
        type(edit, R.id.txtCreditCardNumber, "5105105105105100"); // the number typed over the scanned one counts
        type(edit, R.id.txtCardholderName, "Lena Park");
        tap(edit, R.id.btnAddCard);
        // Index 1 waits for the second success event, since the first was posted by the previous
        // add.
        await(RegisterCreditCardSuccessEvent.class, 1);
        back(edit);
        assertEquals("visa 4242 2/" + (year + 3) + "; visa 5556 11/" + (year + 2) + "; mastercard 5100 11/" + (year + 2) + "; ", storedCards());
    }

    @Test
    public void contactDetailsAndTheAddressAreSavedAndTheRefreshedAccountShowsThem() {
        AuthActivity auth = openProfileOption("omar@example.com", "ships506", R.id.profile_option_account_info);
        tap(auth, R.id.account_info_edit_shipping_address_layout);
        UserAccountEditActivity edit = open(shadowOf(auth).getNextStartedActivity());
        assertEquals("1 Harbor Way", text(edit, R.id.txtAddressLine1));
        type(edit, R.id.edit_shipping_address_surname, "Haddad-Roy");
        type(edit, R.id.edit_shipping_address_phone, "+33 4 72 00 00 00");
        fillAddress(edit, "3 quai Perrache", "Lyon", "69002", "France");
        tap(edit, R.id.edit_shipping_address_save);
        back(edit);

        // The header joins the unchanged given name with the newly saved family name.
        assertEquals("Omar Haddad-Roy", text(auth, R.id.account_info_user_name));
        assertEquals("3 quai Perrache", text(auth, R.id.account_info_city_and_street));
        assertEquals("France", text(auth, R.id.account_info_country));
        JsonObject me = me();
        assertEquals("+33 4 72 00 00 00", me.get("phone_number").getAsString());
        JsonObject home = me.getAsJsonArray("addresses").get(0).getAsJsonObject();
        // The country picked by name, France, is stored as the code FR, and the locality and
        // postal code as typed.
        assertEquals("3101 Lyon 69002 FR", home.get("row_id").getAsString() + " " + home.get("locality").getAsString() + " "
                + home.get("postal_code").getAsString() + " " + home.get("country_code").getAsString());
    }

    @Test
    public void aShippingPreferenceIsSavedWithTheAuctionRegistration() {
        openProfileOption("jane@example.com", "secret123", R.id.profile_option_shipping);
        // The profile activity started the shipping screen, so its next started intent is the one
        // to follow.
        ShippingPreferencesActivity shipping = open(shadowOf(profile.get()).getNextStartedActivity());
        AbsListView auctions = list(shipping);
        awaitListed(auctions, AuctionSummaryEntry.class, 2);
        // Pausing and resuming the screen loads the next page, taking the list from two auctions
        // to three.
        controller.pause().resume();
        AuctionSummaryEntry spring = awaitListed(auctions, AuctionSummaryEntry.class, 3).get(2);
        assertEquals("101", spring.getId());
        tap(shipping, auctions, spring);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1); // Pick up in person
        // Waits for the server to accept the change to the auction registration before reading it
        // back through me.
        await(UpdateAuctionRegistrationSuccessEvent.class);
        idle();
        JsonObject registration = me().getAsJsonArray("auction_registrations").get(0).getAsJsonObject();
        // The stored shipping method is "pickup" for auction 101.
        assertEquals("101 pickup", registration.get("auction_id").getAsString() + " " + registration.get("shipping_method").getAsString());
        assertTrue(waitFor(() -> texts(auctions.getChildAt(2)).endsWith("| Pick up in person")));
        // The updated entry is still in position 2, so the change did not move it in the list.
        assertEquals(spring, auctions.getItemAtPosition(2));
    }

    @Test
    public void anExpiredScanAMissingFieldAndABlankNameTheServerRefusesAreNotSaved() {
        AuthActivity auth = openProfileOption("omar@example.com", "ships506", R.id.profile_option_account_info);
        tap(auth, R.id.account_info_add_c_card_layout);
        UserAccountEditActivity add = open(shadowOf(auth).getNextStartedActivity());
        scanCard(add, 1, -1); // expired: its date is not taken
        type(add, R.id.txtCardholderName, "Omar Haddad");
        tap(add, R.id.btnAddCard);
        // The scan's expired date is not taken, so submitting stops with the message that the
        // month is required.
        assertTrue(RegisterAndPasswordsTest.shows(add.getWindow().getDecorView(), add.getString(R.string.credit_card_registration_month_required)));

        // Clears the earlier message so that the next shows check can match only the new one.
        Crouton.cancelAllCroutons();
        scanCard(add, 6, 1);
        // An empty cardholder name stops the add with the card-details message, and nothing
        // reaches the server.
        type(add, R.id.txtCardholderName, "");
        tap(add, R.id.btnAddCard);
        assertTrue(RegisterAndPasswordsTest.shows(add.getWindow().getDecorView(), add.getString(R.string.credit_card_registration_card_details_required)));
        assertFalse(add.isFinishing());
        assertEquals(0, me().getAsJsonArray("credit_cards").size());
        // Backing out finishes the form, and back returns to the profile.
        add.onBackPressed();
        back(add);

        tap(auth, R.id.account_info_edit_shipping_address_layout);
        UserAccountEditActivity edit = open(shadowOf(auth).getNextStartedActivity());
        // A single space passes the form, and it is the server that refuses the blank name.
        type(edit, R.id.edit_shipping_address_name, " ");
        tap(edit, R.id.edit_shipping_address_save);
        await(UpdateUserFailedEvent.class);
        idle();
        // The server's message appears as an alert, the edit screen stays open, and the stored
        // given name is unchanged.
        assertEquals("A given name and a family name are required", latestAlert());
        assertFalse(edit.isFinishing());
        assertEquals("Omar", me().get("given_name").getAsString());
    }
}
