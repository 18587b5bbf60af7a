/*
 * Watches or unwatches an auction lot as a queued job, choosing the call from the flag given at
 * construction. It posts a success or failure event on the default EventBus. Both events carry the
 * flag, watch URL, entry and original position, so a subscriber can match the result to the row it
 * started from. Failures are never retried.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class WatchItemJob extends BaseJob {
    /**
     * Transient, so it is left out of any Java serialization of the job.
     */
    transient AuctionsApiServiceAdapter mApiServiceAdapter = BaseApplication.getAppInstance().getApiService();
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    private boolean mIsWatching;
    /**
     * Position the caller passed in, or -1 when the two-argument constructor is used.
     */
    private int     mOriginalPosition;

    public WatchItemJob(boolean isWatched, AuctionLotSummaryEntry auctionLotSummaryEntry) {
        this (isWatched, auctionLotSummaryEntry, -1);
    }

    public WatchItemJob(boolean isWatched, AuctionLotSummaryEntry auctionLotSummaryEntry,
                        int origPosition) {
        // Priority 1000; jobs in the watch-item group run one after another rather than in
        // parallel.
        super(new Params(1000)
                .groupBy("watch-item"));
        this.mIsWatching = isWatched;
        this.mAuctionLotSummaryEntry = auctionLotSummaryEntry;
        this.mOriginalPosition = origPosition;
    }

    @Override
    public void onAdded() {
        // nothing to do
    }

    @Override
    public void onRun() throws Throwable {
        if (mIsWatching) {
            mApiServiceAdapter.watchItem(mAuctionLotSummaryEntry.getWatchUrl());
        } else {
            mApiServiceAdapter.unwatchItem(mAuctionLotSummaryEntry.getWatchUrl());
        }
        EventBus.getDefault().post(
                new WatchItemSuccessEvent(mIsWatching,
                                          mAuctionLotSummaryEntry.getWatchUrl(),
                                          mAuctionLotSummaryEntry, mOriginalPosition));
    }

    @Override
    protected void onCancel() {
        // nothing to do
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(
                new WatchItemFailedEvent(throwable, mIsWatching,
                                         mAuctionLotSummaryEntry.getWatchUrl(),
                                         mAuctionLotSummaryEntry, mOriginalPosition));

        return false;
    }
}
