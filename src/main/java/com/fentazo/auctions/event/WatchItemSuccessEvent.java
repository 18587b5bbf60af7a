/*
 * Success counterpart of WatchItemFailedEvent. It carries whether the request was a watch or an
 * unwatch, the URL used, the lot summary and its original list position, so subscribers can find
 * and update the affected lot.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Event fired when a watch or unwatch request succeeded.
 */
public class WatchItemSuccessEvent {

    private boolean mIsWatching;
    private String mWatchUrl;
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    private int mOriginalPosition;

    public WatchItemSuccessEvent(boolean isWatching, String watchUrl, AuctionLotSummaryEntry auctionLotSummaryEntry, int position) {
        this.mIsWatching = isWatching;
        this.mWatchUrl = watchUrl;
        this.mAuctionLotSummaryEntry = auctionLotSummaryEntry;
        // The constructor's position argument becomes the value returned by getOriginalPosition.
        this.mOriginalPosition = position;
    }

    public boolean isWatching() {
        return mIsWatching;
    }

    public String getWatchUrl() {
        return mWatchUrl;
    }

    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        return mAuctionLotSummaryEntry;
    }

    public int getOriginalPosition() {
        return mOriginalPosition;
    }

}
