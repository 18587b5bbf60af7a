package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * Used as the response from the controller when the users querys a particular auction by id.
 */
public class AuctionResponseEvent {
    /**
     * The auction that was requested, as a summary entry.
     */
    public final AuctionSummaryEntry auction;
    public AuctionResponseEvent(AuctionSummaryEntry auction) {
        this.auction = auction;
    }
}
