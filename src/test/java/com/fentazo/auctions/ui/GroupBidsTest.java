package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.BidEntry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Job: bid in an either-or group (of its lots the bidder wins at most its quantity): a bid makes a new group or joins
 * one; the group, from a lot in it, shows its lots, saves its quantity, submits its bids and is deleted.
 */
public class GroupBidsTest extends CatalogScreenTest {

    /** Opens the lot at this place of the spring sale (auction 101), once the profile its lot list asks for is in. */
    private ItemReviewSinglePaneActivity openSpringLot(int position) {
        // Counts the refreshes before the lot list opens, so the wait below is for a new one and
        // not for one an earlier screen brought.
        int refreshed = count(UserProfileRefreshedEvent.class);
        AuctionLotsActivity spring = openAuction(2);
        // Only the first two lots are opened without scrolling; later positions are reached after
        // scrolling the grid to its end.
        if (position > 1) {
            scrollToEnd(spring);
        }
        ItemReviewSinglePaneActivity lot = openLot(spring, lotGrid(spring), position);
        await(UserProfileRefreshedEvent.class, refreshed); // it would end the bid screen, as a bid's refresh does
        return lot;
    }

    /** From the lot: the bid screen, with the group list's row at this place picked and the amounts it offers loaded. */
    private PlaceBidActivity bidInGroup(ItemReviewSinglePaneActivity lot, int groupRow) {
        tap(lot, R.id.view_item_placebid_addtogroup_button);
        PlaceBidActivity bid = follow(shadowOf(lot).getNextStartedActivity());
        // Group is tapped only once the first load of amounts has come in.
        waitFor(() -> amounts(bid) > 0);
        tap(bid, R.id.btnSelectGroup);
        ((ListView) bid.findViewById(R.id.view_groupselect_listview)).performItemClick(null, groupRow, groupRow);
        idle();
        waitFor(() -> amounts(bid) > 0); // back from the group list the screen loads its amounts again
        return bid;
    }

    /** How many amounts the bid screen offers. */
    private static int amounts(PlaceBidActivity bid) {
        return ((ListView) bid.findViewById(R.id.listViewPrices)).getAdapter().getCount();
    }

    /** The lots and groups of the registration's bids. */
    private static String bids(JsonObject registration) {
        StringBuilder bids = new StringBuilder();
        for (JsonElement e : registration.getAsJsonArray("bids")) {
            // A separator goes before every entry but the first, e.g. "1001 A, 1030 A"; a
            // registration with no bids gives "".
            bids.append(bids.length() > 0 ? ", " : "").append(e.getAsJsonObject().get("lot_id").getAsString())
                    .append(' ').append(e.getAsJsonObject().get("group_id").getAsString());
        }
        return bids.toString();
    }

    /**
     * The group at this index of either_or's groups, as JSON text, so tests can check name,
     * quantity and lot_count with contains.
     */
    private static String group(JsonObject registration, int index) {
        return registration.getAsJsonObject("either_or").getAsJsonArray("groups").get(index).toString();
    }

    @Test
    public void aBidMakesANewGroupAndTheNextBidJoinsIt() throws Exception {
        signInFromHome("jane@example.com", "secret123");
        PlaceBidActivity first = bidInGroup(openSpringLot(0), 1); // "New group"
        assertEquals("Change | Group: A", texts(first.findViewById(R.id.layoutGroupBidding)));
        tap(first, R.id.btnPlaceBid);
        // A bidder with no groups gets "A" for the first new group.
        assertEquals("A", await(BidSubmitResponseEvent.class).getBidEntry().getGroupId());
        waitFor(first::isFinishing);

        PlaceBidActivity second = bidInGroup(openSpringLot(5), 2); // the groups after "No group", "New group"
        assertEquals("Change | Group: A", texts(second.findViewById(R.id.layoutGroupBidding)));
        tap(second, R.id.btnPlaceBid);
        // The first submit's event is already counted; this waits for the second.
        await(BidSubmitResponseEvent.class, 1);
        JsonObject registration = server.registration("501", "101");
        assertEquals("1001 A, 1030 A", bids(registration));
        // The group's text is the message, so a failure shows what the server holds.
        assertTrue(group(registration, 0), group(registration, 0).contains("\"name\":\"A\",\"quantity\":\"1\",\"lot_count\":2"));
    }

    @Test
    public void aNewGroupAfterGroupsZAndAAIsNamedBB() throws Exception {
        // nora's other device bid in groups Z and AA, the names after A to Y (since deleted)
        assertEquals(200, sendAs("nora@example.com", "POST", "/v1/me/registrations/101/bids/1002", "{\"max_bid\": \"500.00\", \"group_id\": \"Z\"}"));
        // Names run past Z as doubled letters: with Z and AA taken, the next name is BB.
        assertEquals(200, sendAs("nora@example.com", "POST", "/v1/me/registrations/101/bids/1030", "{\"max_bid\": \"4000.00\", \"group_id\": \"AA\"}"));
        signInFromHome("nora@example.com", "paddle510");
        PlaceBidActivity bid = bidInGroup(openSpringLot(0), 1); // "New group"
        assertEquals("Change | Group: BB", texts(bid.findViewById(R.id.layoutGroupBidding)));
    }

    @Test
    public void aGroupSavesItsQuantitySubmitsItsBidsAndIsDeleted() throws Exception {
        signInFromHome("nina@example.com", "groups516");
        ItemReviewSinglePaneActivity lot = openSpringLot(2);
        assertTrue(texts(lot.findViewById(R.id.absenteeBidView)), texts(lot.findViewById(R.id.absenteeBidView)).contains("View group | Group A"));
        tap(lot, R.id.view_item_placebid_addtogroup_button);
        GroupDetailsActivity group = follow(shadowOf(lot).getNextStartedActivity());
        waitFor(() -> text(group, R.id.view_groupdetails_listtitle_textview).equals("Lots (3)"));
        assertEquals("Group A", group.getTitle().toString());

        // of 3 lots the group can win 1 or 2
        Spinner quantity = (Spinner) group.findViewById(R.id.view_groupdetails_quantity_spinner);
        // The quantity ranges from 1 to one less than the lot count, so index 1 is quantity 2.
        assertEquals(2, quantity.getCount());
        quantity.setSelection(1);
        idle();
        // meanwhile nina's other device takes the watercolor out: 2 of the group's 2 lots is refused
        assertEquals(200, sendAs("nina@example.com", "DELETE", "/v1/me/registrations/101/bids/1005", null));
        tap(group, R.id.view_groupdetails_save_button);
        await(SetQuantityErrorEvent.class);
        // The bid is back in group A, so the group holds 3 lots again and quantity 2 is allowed.
        assertEquals(200, sendAs("nina@example.com", "POST", "/v1/me/registrations/101/bids/1005", "{\"max_bid\": \"75.00\", \"group_id\": \"A\"}"));
        tap(group, R.id.view_groupdetails_save_button); // taken again after the refusal
        await(SetQuantityResponseEvent.class);
        assertTrue(group(server.registration("516", "101"), 0).contains("\"name\":\"A\",\"quantity\":\"2\",\"lot_count\":3"));

        tap(group, R.id.view_groupdetails_cancel_button); // submits the group's bids
        BidEntry[] submitted = await(BidSubmitResponseEvent.class).getBidEntries();
        assertEquals(3, submitted.length);
        // The re-added lot 1005 comes last among the three submitted entries.
        assertEquals("1005 A 75.00", submitted[2].getLotId() + " " + submitted[2].getGroupId() + " " + submitted[2].getAbsenteeBid());

        tap(group, R.id.view_groupdetails_delete_button);
        await(DeleteGroupResponseEvent.class);
        waitFor(group::isFinishing);
        // Deleting the group removes it and the bids in it together.
        assertEquals("{\"groups\":[]}", server.registration("516", "101").get("either_or").toString());
        assertEquals("", bids(server.registration("516", "101")));
    }
}
