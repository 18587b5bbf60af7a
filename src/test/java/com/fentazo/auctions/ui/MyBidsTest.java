/*
 * Robolectric tests for the My bids and My past bids screens reached from the home drawer. Each
 * test signs in as a seeded user and checks one of four things: which auction titles the grid
 * lists, what intent a tap on an auction starts, how an auction's bids without a group are headed,
 * or the empty view with its action. One test turns the screen, deletes a bid on the server while
 * the auction's bids screen is open, refreshes the profile, and checks that the list reloads when
 * that screen returns its result.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The drawer's My bids and My past bids list the auctions the user has bid in; one opens its bids. */
public class MyBidsTest extends CatalogScreenTest {

    private static AbsListView grid(Activity screen) {
        // Both bids screens use the same grid id, so this serves for My bids and My past bids.
        return (AbsListView) screen.findViewById(R.id.bids_auctions_grid);
    }

    private static List<String> auctionTitles(List<AuctionSummaryEntry> auctions) {
        // Titles keep the list's order, so the assertions compare ordered lists.
        List<String> titles = new ArrayList<String>();
        for (AuctionSummaryEntry auction : auctions) {
            titles.add(auction.getTitle());
        }
        return titles;
    }

    @Test
    public void myBidsAndMyPastBidsListTheAuctionsWithMyBidsAndOpenTheirBids() {
        HomeActivity home = signInFromHome("nora@example.com", "paddle510"); // bids in 103 and past 91, none in 101
        Activity bids = follow(drawer(home, R.id.lblMyBids));
        await(GetAuctionsResponseEvent.class);
        List<AuctionSummaryEntry> listed = awaitListed(grid(bids), AuctionSummaryEntry.class, 1);
        // Auction 101 has no bid from this user, so only 103 is listed.
        assertEquals(List.of("Modern & Contemporary Prints"), auctionTitles(listed));
        Intent auctionBids = tap(bids, grid(bids), listed.get(0));
        assertEquals(UserAuctionBidsActivity.class.getName(), auctionBids.getComponent().getClassName());
        // The tapped auction goes to the bids screen as a parcelable extra, and My bids opens it
        // in upcoming mode.
        assertEquals("103", ((AuctionSummaryEntry) auctionBids.getParcelableExtra(UserAuctionBidsActivity.KEY_AUCTION)).getId());
        assertEquals(UserAuctionBidsActivity.MODE_UPCOMING, auctionBids.getIntExtra(UserAuctionBidsActivity.KEY_MODE, 0));

        Activity pastBids = follow(drawer(home, R.id.lblMyPastBids));
        await(GetAuctionsResponseEvent.class, 1);
        assertEquals(List.of("Winter Decorative Arts"), auctionTitles(awaitListed(grid(pastBids), AuctionSummaryEntry.class, 1)));
    }

    @Test
    public void afterTheScreenTurnsMyBidsStillReloadsOnReturnFromAnAuctionsBids() throws Exception {
        HomeActivity home = signInFromHome("bob@example.com", "hunter22"); // bids in 101 and 102
        follow(drawer(home, R.id.lblMyBids));
        awaitListed(grid(controller.get()), AuctionSummaryEntry.class, 2);
        // After recreate, the screen is read from the controller again, so later taps reach the
        // new instance.
        controller.recreate();
        Activity bids = controller.get();
        Intent opened = tap(bids, grid(bids), awaitListed(grid(bids), AuctionSummaryEntry.class, 2).get(0));
        UserAuctionBidsActivity auctionBids = follow(opened);
        // Deletes bid 1011 in auction 102 straight through the API and expects status 200, so the
        // server data changes behind the open screens.
        assertEquals(200, sendAs("bob@example.com", "DELETE", "/v1/me/registrations/102/bids/1011", null)); // meanwhile
        // The count taken before the refresh lets the wait below skip profile refreshes that
        // arrived earlier.
        int refreshed = count(UserProfileRefreshedEvent.class);
        BaseApplication.getAppInstance().getUserController().refreshUserProfile(); // as a bid screen does
        await(UserProfileRefreshedEvent.class, refreshed);
        auctionBids.onBackPressed();
        // The result goes back to the recreated My bids screen as the answer to the intent it
        // started.
        shadowOf(bids).receiveResult(opened, shadowOf(auctionBids).getResultCode(), shadowOf(auctionBids).getResultIntent());
        // The stale list can still show both auctions for a while. The supplier returns null until
        // exactly one is listed, and waitFor waits for a non-null value.
        assertEquals(List.of("Spring Fine Art & Antiques"), auctionTitles(waitFor(() -> {
            List<AuctionSummaryEntry> listed = awaitListed(grid(bids), AuctionSummaryEntry.class, 1);
            return listed.size() == 1 ? listed : null;
        })));
    }

    @Test
    public void anAuctionsBidsWithoutAGroupAreListedUnderOneHeader() {
        HomeActivity home = signInFromHome("ida@example.com", "absent513"); // two bids in 101, neither in a group
        Activity auctions = follow(drawer(home, R.id.lblMyBids));
        UserAuctionBidsActivity bids = follow(tap(auctions, grid(auctions), awaitListed(grid(auctions), AuctionSummaryEntry.class, 1).get(0)));
        AbsListView lots = (AbsListView) bids.getBidListFragment().getView().findViewById(R.id.bid_list_grid);
        awaitListed(lots, AuctionLotSummaryEntry.class, 2);
        // The group header is kept as the tag of the first view in the first row.
        View header = (View) ((ViewGroup) lots.getChildAt(0)).getChildAt(0).getTag();
        // Bids without a group share one header, with the count of those bids in brackets.
        assertEquals("Single lots (2)", texts(header));
    }

    @Test
    public void withoutBidsTheListSaysThereAreNone() {
        HomeActivity home = signInFromHome("jane@example.com", "secret123"); // registered, no bids
        Activity bids = follow(drawer(home, R.id.lblMyBids));
        assertEquals(EmptyViewLayout.EmptyViewType.NoPlacedBids, awaitEmptyView(bids));
        // The action leaves this screen by finishing it, so the Home screen below it shows.
        tap(bids, R.id.btnAction); // the way to the upcoming auctions: back to Home, below this screen
        assertTrue(bids.isFinishing());
    }
}
