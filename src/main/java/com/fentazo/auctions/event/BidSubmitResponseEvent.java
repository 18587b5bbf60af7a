/*
 * Carries either a single BidEntry, optionally with a TimedAuctionBidEntry, or an array of
 * BidEntry. Each constructor fills only its own fields, so the others stay null.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

public class BidSubmitResponseEvent {

    public BidEntry bidEntry;
    public BidEntry[] bidEntries;
    public TimedAuctionBidEntry timedAuctionBidEntry;

    public BidSubmitResponseEvent(BidEntry bidEntry) {
        this.bidEntry = bidEntry;
    }

    public BidSubmitResponseEvent(BidEntry bidEntry, TimedAuctionBidEntry timedAuctionPostBidEntryResponse) {
        this.bidEntry = bidEntry;
        this.timedAuctionBidEntry = timedAuctionPostBidEntryResponse;
    }

    /**
     * Leaves bidEntry and timedAuctionBidEntry null, so readers must check which form of the event
     * they received.
     */
    public BidSubmitResponseEvent(BidEntry[] bidEntries) {
        this.bidEntries = bidEntries;
    }

    public BidEntry getBidEntry() {
        return bidEntry;
    }

    public BidEntry[] getBidEntries() {
        return bidEntries;
    }

    public TimedAuctionBidEntry getTimedAuctionBidEntry() {
        return timedAuctionBidEntry;
    }
}
