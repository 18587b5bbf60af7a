/*
 * Covers the screen that lists a user's bids in one auction, reached by View bids on an upcoming
 * auction's card on home and by My past bids in the drawer. For the upcoming auction it checks the
 * header totals and the group header with its details link. It also submits all bids against
 * another bidder's competing bid and edits the spending limit, including a refused value and zero.
 * For past auctions it reads the All, Won and Lost tabs, each a BidListFragment told apart by its
 * mode argument. Server state is read through server and changed through sendAs from the base
 * class.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: review my bids in one auction: "View bids" on an upcoming auction's card lists them by group, submits them all
 * and sets the spending limit; a past auction's bids (My past bids) are split into all, won and lost.
 */
public class UserAuctionBidsTest extends CatalogScreenTest {

    /** Signs in as nina, who bid on three lots of the spring sale in group A, and taps "View bids" on its card. */
    private UserAuctionBidsActivity viewSpringBids() {
        signInFromHome("nina@example.com", "groups516");
        HomeActivity home = startHome();
        // Home is first awaited with two summary entries, then awaited again after a pause and
        // resume with three; position 2 holds the card opened below.
        awaitListed(list(home), AuctionSummaryEntry.class, 2);
        controller.pause().resume();
        awaitListed(list(home), AuctionSummaryEntry.class, 3);
        list(home).setSelection(2);
        idle();
        // setSelection scrolls position 2 into view; the child index is the position minus the
        // first visible position, so with first visible 1 the card is child 1.
        list(home).getChildAt(2 - list(home).getFirstVisiblePosition()).findViewById(R.id.lblBidCount).performClick();
        UserAuctionBidsActivity bids = follow(shadowOf(home).getNextStartedActivity());
        awaitListed(grid(bids.getBidListFragment()), AuctionLotSummaryEntry.class, 3);
        return bids;
    }

    private static AbsListView grid(Fragment bidList) {
        return (AbsListView) bidList.getView().findViewById(R.id.bid_list_grid);
    }

    /** The lot titles a bid list shows, once it has loaded (an empty list: its message). */
    private static List<String> titles(Fragment bidList) {
        EmptyViewLayout empty = (EmptyViewLayout) bidList.getView().findViewById(R.id.bid_list_empty_msg);
        List<String> titles = new ArrayList<String>();
        // Waits until either the empty view shows or the grid has rows, so the titles are read
        // only once the list has loaded.
        waitFor(() -> empty.getVisibility() == View.VISIBLE || grid(bidList).getCount() > 0);
        for (AuctionLotSummaryEntry lot : awaitListed(grid(bidList), AuctionLotSummaryEntry.class, 0)) {
            titles.add(lot.getTitle());
        }
        // An empty list yields a single entry holding the empty view's text, so tests compare one
        // list in both cases.
        if (titles.isEmpty()) {
            titles.add(texts(empty));
        }
        return titles;
    }

    /** The page of the past bids screen with this mode (0 all, 1 won, 2 lost). */
    private static Fragment tab(FragmentActivity bids, int mode) {
        for (Fragment fragment : bids.getSupportFragmentManager().getFragments()) {
            // Pages are matched on KEY_MODE in their arguments, not on their order in the manager;
            // null is returned when no attached page has that mode.
            if (fragment instanceof BidListFragment && fragment.getArguments().getInt(BidListFragment.KEY_MODE) == mode) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void viewBidsListsMyBidsByGroupAndSubmitsThemAll() throws Exception {
        UserAuctionBidsActivity bids = viewSpringBids();
        assertEquals("Spring Fine Art & Antiques", text(bids, R.id.auction_bids_auction_title));
        assertEquals("3 BIDS - Total spent: $2,625", text(bids, R.id.lblSaleTotal));
        // The group header view is stored as the tag of the first row's first child.
        View groupHeader = (View) ((ViewGroup) grid(bids.getBidListFragment()).getChildAt(0)).getChildAt(0).getTag();
        assertEquals("A (3 lots) | Win up to 1 | View group", texts(groupHeader));
        groupHeader.findViewById(R.id.group_info_show_details).performClick();
        Intent groupDetails = shadowOf(bids).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), groupDetails.getComponent().getClassName());

        // ida outbids nina on the vase: the whole list is refused; once ida withdraws, it is sent again and taken
        assertEquals(200, sendAs("ida@example.com", "POST", "/v1/me/registrations/101/bids/1004", "{\"max_bid\": \"400.00\"}"));
        tap(bids, R.id.auction_bids_submit_all);
        assertEquals("The bid for lot 1004 must be at least 425.00", await(BidSubmitErrorEvent.class).getError().getMessage());
        assertEquals(200, sendAs("ida@example.com", "DELETE", "/v1/me/registrations/101/bids/1004", null));
        // Once the competing bid is deleted, the same submission is taken and returns all three
        // entries.
        tap(bids, R.id.auction_bids_submit_all);
        BidEntry[] submitted = await(BidSubmitResponseEvent.class).getBidEntries();
        assertEquals(3, submitted.length);
        // The lot id, group id and absentee bid of the first entry are joined with spaces.
        assertEquals("1003 A 2200.00", submitted[0].getLotId() + " " + submitted[0].getGroupId() + " " + submitted[0].getAbsenteeBid());
    }

    @Test
    public void theSpendingLimitIsSavedARefusedOneKeptAndZeroIsUnlimited() throws Exception {
        UserAuctionBidsActivity bids = viewSpringBids();
        assertEquals("5000.00", text(bids, R.id.lblMaxSpendable));
        tap(bids, R.id.btnEdit);
        // A negative limit is refused by the server, and the stored value stays 5000.00.
        type(bids, R.id.inputMaxSpendable, "-3");
        tap(bids, R.id.btnSave);
        await(UpdateMaxSpendableErrorEvent.class);
        assertEquals("5000.00", server.registration("516", "101").get("max_spendable").getAsString());

        type(bids, R.id.inputMaxSpendable, "2500");
        // The count taken before saving makes the waits below target refresh events raised after
        // this point: refreshed for this save and refreshed + 1 for the next.
        int refreshed = count(UserProfileRefreshedEvent.class);
        tap(bids, R.id.btnSave); // taken again after the refusal
        await(UpdateMaxSpendableResponseEvent.class);
        await(UserProfileRefreshedEvent.class, refreshed);
        assertEquals("2500.00", server.registration("516", "101").get("max_spendable").getAsString());
        assertEquals("2500.00", text(bids, R.id.lblMaxSpendable));

        tap(bids, R.id.btnEdit);
        type(bids, R.id.inputMaxSpendable, "0");
        tap(bids, R.id.btnSave);
        await(UserProfileRefreshedEvent.class, refreshed + 1);
        // Saving 0 clears the limit: the stored max_spendable becomes JSON null, and the label
        // reads Unlimited.
        assertNull(server.registration("516", "101").get("max_spendable").isJsonNull() ? null : "a limit");
        assertEquals("Unlimited", text(bids, R.id.lblMaxSpendable));
    }

    @Test
    public void pastBidsAreSplitIntoWonAndLost() throws Exception {
        signInFromHome("petra@example.com", "results517");
        UserBidsAuctionsActivity auctions = follow(drawer(startHome(), R.id.lblMyPastBids));
        AbsListView list = (AbsListView) auctions.findViewById(R.id.bids_auctions_grid);
        List<AuctionSummaryEntry> bidIn = awaitListed(list, AuctionSummaryEntry.class, 2);

        UserAuctionBidsActivity holiday = follow(tap(auctions, list, bidIn.get(0))); // timed: petra's is the top bid
        assertEquals("All | Won | Lost", texts(holiday.findViewById(R.id.slidingTabs)));
        assertEquals("[Vintage Tin Toy Robot]", titles(tab(holiday, 0)).toString());
        assertEquals("[Vintage Tin Toy Robot]", titles(tab(holiday, 1)).toString());
        assertEquals("WON | Lot 1 | Vintage Tin Toy Robot | You bought it for $500", texts(grid(tab(holiday, 1)).getChildAt(1)));
        // The Lost tab has no lots, so titles returns the empty view's text instead.
        assertEquals("[No past bids | You have not bid in any past auctions. | See upcoming auctions]", titles(tab(holiday, 2)).toString());

        UserAuctionBidsActivity winter = follow(tap(auctions, list, bidIn.get(1))); // live: the clock went to the room
        assertEquals("[Walnut Tall Case Clock, Cut Glass Punch Bowl]", titles(tab(winter, 2)).toString());
        assertEquals("LOST | Lot 1 | Walnut Tall Case Clock | Sold for $1,400", texts(grid(tab(winter, 2)).getChildAt(1)));
        assertEquals("[Sterling Silver Tea Caddy]", titles(tab(winter, 1)).toString());
        assertEquals("WON | Lot 3 | Sterling Silver Tea Caddy | You bought it for $250", texts(grid(tab(winter, 1)).getChildAt(1)));
    }
}
