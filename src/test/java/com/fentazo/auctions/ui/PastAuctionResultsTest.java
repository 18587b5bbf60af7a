/*
 * Follows the drawer's Auction results to the ended auctions and checks their order, then opens
 * the winter sale. The action-bar title counts 3 lots while two entries are awaited on the list.
 * The entries carry the statuses sold and expired, and the sold lot's row shows its price.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import org.junit.Test;

import java.util.List;

/** Drawer Auction results → the ended auctions, newest first → an auction's lots with their results. */
public class PastAuctionResultsTest extends CatalogScreenTest {

    @Test
    public void anEndedAuctionListsItsLotsWithTheirResults() throws Exception {
        PastAuctionsActivity past = follow(drawer(startHome(), R.id.lblAuctionResults));
        List<AuctionSummaryEntry> auctions = awaitListed(list(past), AuctionSummaryEntry.class, 2);
        assertEquals(2, auctions.size());
        assertEquals("Holiday Online Sale", auctions.get(0).getTitle());
        AuctionSummaryEntry winter = auctions.get(1);
        assertEquals("Winter Decorative Arts", winter.getTitle());

        CatalogTwoPaneActivity results = follow(tap(past, list(past), winter));
        assertEquals("3 Lots", results.getSupportActionBar().getTitle());
        List<AuctionLotSummaryEntry> lots = awaitListed(list(results), AuctionLotSummaryEntry.class, 2);
        assertEquals(2, lots.size());
        assertEquals("sold", lots.get(0).getStatus());
        // The sold price arrives as a string with two decimals and is shown as $1,400 in the row.
        assertEquals("1400.00", lots.get(0).getSoldPriceValue());
        assertEquals("expired", lots.get(1).getStatus());
        // The sold lot's row is the list's third child view.
        assertEquals("Lot 1 | Watch | Walnut Tall Case Clock | Sold for $1,400", texts(list(results).getChildAt(2)));
    }
}
