package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TenantBuildRules;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * A signed-in user registers to bid in an auction, from its info or from a bid on one of its lots, when the
 * build asks bidders to register for each auction; the stand-in approves it or leaves it pending for review.
 */
public class BidderRegistrationTest extends CatalogScreenTest {

    private AuctionLotsActivity auction;

    /** The build of a house that has bidders register for each auction (not in the account's registration). */
    private static class RegisterForEachAuction extends TenantBuildRules {
        @Override
        public boolean useUnifiedRegistration() {
            return false;
        }
    }

    /** Goes on from the first step, picks the saved card at this place, accepts the terms and registers; returns once the form has finished. */
    private void register(BidderRegistrationActivity form, int card) {
        tap(form, R.id.btnNext);
        ((ViewGroup) form.findViewById(R.id.registration_user_credit_card)).getChildAt(card).findViewById(R.id.card_selected).performClick();
        ((CheckBox) form.findViewById(R.id.registration_checkbox_terms)).setChecked(true);
        tap(form, R.id.registration_btn_register);
        await(AuctionRegistrationSuccessEvent.class);
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
    }

    /** Signs in, opens the jewelry sale from Home (it approves its bidders at once) and taps Register to bid in its info. */
    private BidderRegistrationActivity registerFromInfo(String email, String password) throws Exception {
        useRules(new RegisterForEachAuction());
        signInFromHome(email, password);
        auction = openAuction(0);
        await(AuctionResponseEvent.class);
        idle();
        auction.findViewById(R.id.fragment_header).findViewById(R.id.btnRegisterToBid).performClick();
        return follow(shadowOf(auction).getNextStartedActivity());
    }

    @Test
    public void registeringFromTheAuctionInfoSavesTheDetailsTheAddressAndTheCardAndIsApproved() throws Exception {
        BidderRegistrationActivity form = registerFromInfo("paul@example.com", "paddle511"); // a saved card, no address
        View info = auction.findViewById(R.id.fragment_header);
        assertEquals("Paul", text(form, R.id.txtFirstName));
        type(form, R.id.txtPhoneNumber, "207-555-0611");
        fillAddress(form, "12 Water Street", "Halifax", "B3H 1A1", "Canada");
        Spinner provinces = (Spinner) form.findViewById(R.id.spinnerState);
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if ("Nova Scotia".equals(provinces.getAdapter().getItem(i))) {
                provinces.setSelection(i);
            }
        }
        register(form, 0);

        JsonObject paul = server.customer("paul@example.com");
        assertEquals("207-555-0611", paul.get("phone_number").getAsString());
        assertEquals(2, paul.getAsJsonArray("addresses").size()); // the home and the shipping address
        JsonObject shipping = paul.getAsJsonArray("addresses").get(1).getAsJsonObject();
        assertEquals("shipping 12 Water Street Halifax NS CA", shipping.get("type").getAsString() + " "
                + shipping.get("street_address").getAsString() + " " + shipping.get("locality").getAsString() + " "
                + shipping.get("region").getAsString() + " " + shipping.get("country_code").getAsString());
        JsonObject registered = server.registration("511", "102");
        assertEquals("card_3300", registered.get("card_id").getAsString());
        assertTrue(registered.get("approved").getAsBoolean());

        controller.pause().stop();
        // back on the auction, its info shows the approval once the profile has been refreshed
        String status = "Approved Your paddle number is " + registered.get("paddle").getAsString();
        assertEquals(status, waitFor(() -> status.equals(text(info, R.id.lblStatusMessage)) ? status : null));
        assertEquals(View.GONE, info.findViewById(R.id.btnRegisterToBid).getVisibility());
    }

    @Test
    public void aBidOnALotBeforeRegisteringOpensTheRegistrationWhichWaitsForTheHousesReview() throws Exception {
        useRules(new RegisterForEachAuction());
        sendAs("rita@example.com", "POST", "/v1/me/addresses/3301", // her home is in Canada
                "{\"locality\": \"Halifax\", \"region\": \"NS\", \"postal_code\": \"B3H 1A1\", \"country_code\": \"CA\", \"country\": \"Canada\"}");
        signInFromHome("rita@example.com", "paddle512"); // a home and a shipping address, two saved cards
        auction = openAuction(2); // the spring sale reviews its bidders
        ItemReviewSinglePaneActivity lot = openLot(auction, lotGrid(auction), 0);
        tap(lot, R.id.view_item_placebid_button);
        Intent registration = shadowOf(lot).getNextStartedActivity();
        assertEquals(BidderRegistrationActivity.TYPE_PLACE_BID, registration.getIntExtra(BidderRegistrationActivity.ARG_REGISTRATION_TYPE, -1));
        BidderRegistrationActivity form = follow(registration);
        assertEquals("5 Mill Lane", text(form, R.id.txtAddressLine1));
        type(form, R.id.txtAddressLine1, "9 Bay Road");
        register(form, 1);

        JsonObject rita = server.customer("rita@example.com");
        assertEquals(2, rita.getAsJsonArray("addresses").size()); // the shipping address was changed in place
        JsonObject shipping = rita.getAsJsonArray("addresses").get(1).getAsJsonObject();
        assertEquals("9 Bay Road CA", shipping.get("street_address").getAsString() + " " + shipping.get("country_code").getAsString());
        JsonObject registered = server.registration("512", "101");
        assertEquals("card_3304", registered.get("card_id").getAsString());
        assertFalse(registered.get("approved").getAsBoolean());
        assertFalse(registered.has("reviewed_at"));

        // registered, though pending: the next bid goes to the bid screen
        waitFor(() -> BaseApplication.getAppInstance().getUserController().isRegisteredToAuction("101"));
        tap(lot, R.id.view_item_placebid_button);
        assertEquals(PlaceBidActivity.class.getName(), shadowOf(lot).getNextStartedActivity().getComponent().getClassName());
        View info = auction.findViewById(R.id.fragment_header);
        assertEquals("Pending", waitFor(() -> "Pending".equals(text(info, R.id.lblStatusMessage)) ? "Pending" : null));
    }

    @Test
    public void aDeclinedBidderCannotBidUnlessTheBuildLetsBiddersBidWithoutRegistering() throws Exception {
        signInFromHome("carol@example.com", "bidder789"); // declined for the spring sale
        auction = openAuction(2);
        ItemReviewSinglePaneActivity lot = openLot(auction, lotGrid(auction), 0);
        tap(lot, R.id.view_item_placebid_button);
        assertEquals(lot.getString(R.string.registration_declined_dialog_message, lot.getString(R.string.app_name)), latestAlert());

        useRules(new TenantBuildRules() {
            @Override
            public boolean isBypassingBidderRegistration() {
                return true;
            }
        });
        tap(lot, R.id.view_item_placebid_button);
        assertEquals(PlaceBidActivity.class.getName(), shadowOf(lot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegistrationThatCannotBeSentLeavesTheFormOpenWithTheError() throws Exception {
        BidderRegistrationActivity form = registerFromInfo("rita@example.com", "paddle512");
        tap(form, R.id.btnNext);
        ((CheckBox) form.findViewById(R.id.registration_checkbox_terms)).setChecked(true);
        server.stop();
        try {
            tap(form, R.id.registration_btn_register);
            AuctionRegistrationFailedEvent failed = await(AuctionRegistrationFailedEvent.class);
            idle();
            assertFalse(form.isFinishing());
            assertEquals(View.VISIBLE, form.findViewById(R.id.fragment).getVisibility());
            assertTrue(RegisterAndPasswordsTest.shows(form.getWindow().getDecorView(), failed.getError().getMessage()));
        } finally {
            startServer();
        }
    }
}
