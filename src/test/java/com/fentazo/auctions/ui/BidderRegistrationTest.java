package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;

/**
 * Job 21: a signed-in user registers to bid in an auction, from its info or from a bid on one of its lots, when the
 * build asks bidders to register for each auction; the stand-in approves it or leaves it pending for review.
 */
public class BidderRegistrationTest extends CatalogScreenTest {

    /** The build of a house that has bidders register for each auction (not in the account's registration). */
    private static class RegisterForEachAuction extends TenantBuildRules {
        @Override
        public boolean useUnifiedRegistration() {
            return false;
        }
    }

    private static void useRules(DefaultBuildRules rules) throws Exception {
        Field instance = DefaultBuildRules.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, rules);
    }

    @After
    public void defaultRules() throws Exception {
        useRules(null);
    }

    private void signInFromHome(String email, String password) {
        signIn(follow(drawer(startHome(), R.id.lblLogin)), email, password);
        await(LoginSuccessEvent.class);
        idle();
    }

    /** The customer's registration for the auction as the stand-in keeps it. */
    private static JsonObject registration(String email, String auctionId) {
        for (JsonElement e : server.customer(email).getAsJsonArray("auction_registrations")) {
            if (e.getAsJsonObject().get("auction_id").getAsString().equals(auctionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Goes through both steps with the card the form picks and the terms accepted; returns once the form has finished. */
    private void register(BidderRegistrationActivity form) {
        tap(form, R.id.btnNext);
        ((CheckBox) form.findViewById(R.id.registration_checkbox_terms)).setChecked(true);
        tap(form, R.id.registration_btn_register);
        await(AuctionRegistrationSuccessEvent.class);
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
    }

    @Test
    public void registeringFromTheAuctionInfoSavesTheDetailsTheAddressAndTheCardAndIsApproved() throws Exception {
        useRules(new RegisterForEachAuction());
        signInFromHome("paul@example.com", "paddle511"); // a saved card, no address, no registrations
        AuctionLotsActivity auction = openAuction(1); // the spring sale approves its bidders at once
        await(AuctionResponseEvent.class);
        idle();
        View info = auction.findViewById(R.id.fragment_header);
        info.findViewById(R.id.btnRegisterToBid).performClick();
        Intent registration = shadowOf(auction).getNextStartedActivity();
        BidderRegistrationActivity form = follow(registration);
        assertEquals("Paul", text(form, R.id.txtFirstName));
        type(form, R.id.txtPhoneNumber, "207-555-0611");
        fillAddress(form, "12 Water Street", "Halifax", "B3H 1A1", "Canada");
        Spinner provinces = (Spinner) form.findViewById(R.id.spinnerState);
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if ("Nova Scotia".equals(provinces.getAdapter().getItem(i))) {
                provinces.setSelection(i);
            }
        }
        register(form);

        JsonObject paul = server.customer("paul@example.com");
        assertEquals("207-555-0611", paul.get("phone_number").getAsString());
        assertEquals(2, paul.getAsJsonArray("addresses").size()); // the home and the shipping address
        JsonObject shipping = paul.getAsJsonArray("addresses").get(1).getAsJsonObject();
        assertEquals("shipping 12 Water Street Halifax NS CA", shipping.get("type").getAsString() + " "
                + shipping.get("street_address").getAsString() + " " + shipping.get("locality").getAsString() + " "
                + shipping.get("region").getAsString() + " " + shipping.get("country_code").getAsString());
        JsonObject registered = registration("paul@example.com", "101");
        assertEquals("card_3300", registered.get("card_id").getAsString());
        assertTrue(registered.get("approved").getAsBoolean());

        controller.pause().stop();
        // back on the auction, its info shows the approval once the profile has been refreshed
        String status = "Approved Your paddle number is " + registered.get("paddle").getAsString();
        assertEquals(status, waitFor(() -> status.equals(text(info, R.id.lblStatusMessage)) ? status : null));
        assertEquals(View.GONE, info.findViewById(R.id.btnRegisterToBid).getVisibility());
    }
}
