package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Place, edit and delete an absentee (or timed-auction) bid from a lot's details: its "Place bid" or
 * "Edit bid" button opens the bid screen (the V2 screen the build rules pick, with the amounts the bid table allows),
 * the bid goes to the stand-in, and the lot shows it when the screen hands the lot back.
 */
public class AbsenteeBidTest extends CatalogScreenTest {

    /**
     * This is the intent the bid screen was started with. returnTo hands the result back against
     * it, so tapBid must run first.
     */
    private Intent placeBidIntent;

    private static String lotTexts(FragmentActivity details) {
        return texts(details.findViewById(R.id.fragment));
    }

    /** Signs in, then opens the lot at this place in the auction at this place on Home. */
    private ItemReviewSinglePaneActivity openLot(String email, String password, int auction, int lot) {
        signInFromHome(email, password);
        AuctionLotsActivity lots = openAuction(auction);
        // Each scroll to the end loads one more page until the lot at this place is listed. The
        // first page's response is index 0, so the scroll on loop pass page waits for index page +
        // 1.
        for (int page = 0; lotNumbers(lots).size() <= lot; page++) {
            scrollToEnd(lots);
            await(LotQueryResponseEvent.class, page + 1);
        }
        return openLot(lots, lotGrid(lots), lot);
    }

    /** Taps the lot's bid button (Place bid or Edit bid) and returns the bid screen once it lists its amounts. */
    private PlaceBidActivity tapBid(ItemReviewSinglePaneActivity details, int button) {
        tap(details, button);
        placeBidIntent = shadowOf(details).getNextStartedActivity();
        PlaceBidActivity placeBid = follow(placeBidIntent);
        // The amounts arrive asynchronously; tapping before the list fills would hit an empty
        // adapter.
        waitFor(() -> prices(placeBid).getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list scrolls to the bid; a user taps once it stops
        return placeBid;
    }

    private static ListView prices(PlaceBidActivity placeBid) {
        return (ListView) placeBid.findViewById(R.id.listViewPrices);
    }

    /** The first amounts the bid screen offers. */
    private static List<String> firstAmounts(PlaceBidActivity placeBid, int count) {
        List<String> amounts = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            amounts.add((String) prices(placeBid).getAdapter().getItem(i));
        }
        return amounts;
    }

    /** Picks the amount at this place in the list and taps Place bid. */
    private static void bid(PlaceBidActivity placeBid, int amount) {
        // Here amount is a list position, not money. It is passed as both position and id.
        prices(placeBid).performItemClick(null, amount, amount);
        tap(placeBid, R.id.btnPlaceBid);
    }

    /** Once the bid screen has finished, hands its result to the lot, which loads again. */
    private void returnTo(ItemReviewSinglePaneActivity details, PlaceBidActivity placeBid) {
        assertTrue(waitFor(() -> placeBid.isFinishing()));
        // This counts the loads done so far, so the await below waits for the reload that the
        // result starts, not an earlier load.
        int loaded = count(LotDetailsResponseEvent.class);
        shadowOf(details).receiveResult(placeBidIntent, shadowOf(placeBid).getResultCode(), shadowOf(placeBid).getResultIntent());
        await(LotDetailsResponseEvent.class, loaded);
        // Lets the reloaded details render before their texts are read.
        idle();
    }

    /** The stand-in keeps this amount (or none) as the customer's bid on the lot, and the lot's details start with this text. */
    private static void assertBid(String email, String lotId, String amount, FragmentActivity details, String lot) {
        assertEquals(amount, server.bid(email, lotId));
        // The message argument shows the full lot text when the prefix does not match.
        assertTrue(lotTexts(details), lotTexts(details).startsWith(lot));
    }

    @Test
    public void aBidUnderTheAskingBidIsRefusedAndOneAtItShowsOnTheLot() throws Exception {
        // The places are zero-based: auction 2, lot 1 is shown as "Lot 2".
        ItemReviewSinglePaneActivity details = openLot("jane@example.com", "secret123", 2, 1); // the candlesticks: bob bid $200
        assertTrue(lotTexts(details).startsWith("Lot 2 | Pair of Georgian Silver Candlesticks | $300 - $500 | Place bid"));
        PlaceBidActivity placeBid = tapBid(details, R.id.view_item_placebid_button);
        // a live sale's list starts at the opening bid and rises by the bid table's steps
        assertEquals(Arrays.asList("150.00", "175.00", "200.00", "225.00"), firstAmounts(placeBid, 4));

        // Position 0 is 150.00, which the server refuses because the lowest it takes here is
        // 225.00.
        bid(placeBid, 0);
        await(BidSubmitErrorEvent.class);
        assertTrue(waitFor(() -> { // the server's message slides in (after the lots screen's own, still on the bus here)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return RegisterAndPasswordsTest.shows(placeBid.getWindow().getDecorView(), "The bid for lot 1002 must be at least 225.00");
        }));
        assertFalse(placeBid.isFinishing());
        // A refused bid must leave nothing stored for the customer on lot 1002.
        assertNull(server.bid("jane@example.com", "1002"));

        // Position 3 is 225.00, the server's minimum, so this bid is taken.
        bid(placeBid, 3);
        returnTo(details, placeBid);
        assertBid("jane@example.com", "1002", "225.00", details,
                "Lot 2 | Pair of Georgian Silver Candlesticks | $300 - $500 | Edit bid | You bid | $225");
    }

    @Test
    public void aBidderWithoutARegistrationIsRegisteredByTheFirstBid() throws Exception {
        ItemReviewSinglePaneActivity details = openLot("paul@example.com", "paddle511", 3, 0); // paul has registered nowhere
        PlaceBidActivity placeBid = tapBid(details, R.id.view_item_placebid_button); // unified registration: no form first
        bid(placeBid, 0);
        returnTo(details, placeBid);
        // Position 0 on this lot is 300.00, and placing it also registers the bidder.
        assertBid("paul@example.com", "1021", "300.00", details, "Lot 1 | Harbor at Dusk, screenprint | $600 - $900 | Edit bid | You bid | $300");
    }

    @Test
    public void aTimedLotsBidStartsAboveTheCurrentBidAndWinsIt() throws Exception {
        ItemReviewSinglePaneActivity details = openLot("jane@example.com", "secret123", 0, 0); // the wristwatch: bob bid $1,600
        assertTrue(lotTexts(details).startsWith("Lot 1 | Stainless Steel Automatic Wristwatch | Current bid $1,600"));
        PlaceBidActivity placeBid = tapBid(details, R.id.view_item_placebid_button);
        assertEquals(Arrays.asList("1700.00", "1800.00"), firstAmounts(placeBid, 2)); // $1,600 and the $100 step above $1,000

        bid(placeBid, 0);
        returnTo(details, placeBid);
        assertBid("jane@example.com", "1011", "1700.00", details,
                "Lot 1 | Stainless Steel Automatic Wristwatch | Winning bid $1,700 | $3,000 - $5,000 | Edit bid | Your max bid | $1,700");
    }

    @Test
    public void editingABidOffersTheAmountsAboveItAndReplacesIt() throws Exception {
        ItemReviewSinglePaneActivity details = openLot("ida@example.com", "absent513", 2, 3); // ida bid $300 on the vase
        assertTrue(lotTexts(details).startsWith("Lot 4 | Famille Rose Porcelain Vase | $500 - $700 | Edit bid | You bid | $300"));
        PlaceBidActivity placeBid = tapBid(details, R.id.view_item_placebid_edit_button);
        assertEquals("Edit bid", placeBid.getTitle().toString());
        assertEquals("You bid $300", text(placeBid, R.id.lblCurrentBid));
        assertEquals(Arrays.asList("325.00", "350.00"), firstAmounts(placeBid, 2));

        // The list rises by 25 from 325.00, so position 3 is 325, 350, 375, 400: it replaces $300
        // with 400.00.
        bid(placeBid, 3);
        returnTo(details, placeBid);
        assertBid("ida@example.com", "1004", "400.00", details,
                "Lot 4 | Famille Rose Porcelain Vase | $500 - $700 | Edit bid | You bid | $400");
    }

    @Test
    public void aDeletedBidLeavesTheLotWithoutOne() throws Exception {
        ItemReviewSinglePaneActivity details = openLot("ida@example.com", "absent513", 2, 2); // ida bid $2,000 on the lamp
        assertTrue(lotTexts(details).startsWith("Lot 3 | Bronze Desk Lamp with Leaded Glass Shade | $2,000 - $3,000 | Edit bid | You bid | $2,000"));
        PlaceBidActivity placeBid = tapBid(details, R.id.view_item_placebid_edit_button);
        assertEquals(View.VISIBLE, placeBid.findViewById(R.id.btnDeleteBid).getVisibility()); // the build rules allow deleting

        tap(placeBid, R.id.btnDeleteBid);
        returnTo(details, placeBid);
        assertBid("ida@example.com", "1003", null, details,
                "Lot 3 | Bronze Desk Lamp with Leaded Glass Shade | $2,000 - $3,000 | Place bid");
    }
}
