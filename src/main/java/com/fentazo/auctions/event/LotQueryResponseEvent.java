/*
 * Response event that keeps the request url in AbstractNetworkResponseEvent and adds a collection
 * of AuctionLotSummaryEntry plus a QueryInfo. getLots returns the same collection reference that
 * was passed to the constructor.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.Collection;

public class LotQueryResponseEvent extends AbstractNetworkResponseEvent {

    private Collection<AuctionLotSummaryEntry> mLots;
    private QueryInfo mQueryInfo;

    public LotQueryResponseEvent(String requestUrl, Collection<AuctionLotSummaryEntry> lots, QueryInfo queryInfo) {
        super(requestUrl);
        mLots = lots;
        mQueryInfo = queryInfo;
    }

    public Collection<AuctionLotSummaryEntry> getLots() {
        return mLots;
    }

    public QueryInfo getQueryInfo() {
        return mQueryInfo;
    }
}
