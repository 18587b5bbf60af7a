package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.List;

/**
 * Used as the response from the controller when the users querys for a list of auctions.
 */
public class GetAuctionsResponseEvent {
    /**
     * queryInfo accompanies the entries; url lets subscribers match this response to the query
     * they sent.
     */
    public final List<AuctionSummaryEntry> entries;
    public final QueryInfo queryInfo;
    public final String url;

    public GetAuctionsResponseEvent(List<AuctionSummaryEntry> entries, QueryInfo queryInfo, String url) {
        this.queryInfo = queryInfo;
        this.entries = entries;
        this.url = url;
    }
}
