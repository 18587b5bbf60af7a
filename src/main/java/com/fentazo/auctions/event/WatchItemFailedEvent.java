/*
 * Error event for a failed watch or unwatch request. It keeps the cause together with the
 * request's context: the watch URL, whether the request was a watch or an unwatch, the lot summary
 * involved and its original list position. Subscribers can use these to find the affected lot.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Event fired when a watch or unwatch request failed.
 */
public class WatchItemFailedEvent extends AbstractErrorEvent {

    private String mWatchUrl;
    private boolean mIsWatching;
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    /**
     * Stored exactly as given; nothing here checks it against any list.
     */
    private int mOriginalPosition;

    /**
     * After the leading cause, the arguments follow the same order as WatchItemSuccessEvent's
     * constructor.
     */
    public WatchItemFailedEvent(Throwable throwable, boolean isWatching, String watchUrl, AuctionLotSummaryEntry auctionLotSummaryEntry, int originalPosition) {
        super(throwable);
        this.mWatchUrl = watchUrl;
        this.mIsWatching = isWatching;
        this.mAuctionLotSummaryEntry = auctionLotSummaryEntry;
        this.mOriginalPosition = originalPosition;
    }

    public String getWatchUrl() {
        return mWatchUrl;
    }

    public boolean isWatching() {
        return mIsWatching;
    }

    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        return mAuctionLotSummaryEntry;
    }

    public int getOriginalPosition() {
        return mOriginalPosition;
    }
}
