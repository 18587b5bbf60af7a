/*
 * Submits bids as a queued job, either one bid on one lot or a batch of bids for an auction, and
 * reports the outcome through events. Which path runs depends only on whether a lot id was given;
 * the batch constructor leaves it null. Server-reported errors post BidSubmitErrorEvent and return
 * early. Thrown errors reach shouldReRunOnThrowable, which posts the same event and does not
 * retry. Only a successful submission refreshes the user profile.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.svc.node.TimedAuctionBidResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Collection;

public class CreateBidsJob extends BaseJob {

    private static final String TAG = CreateBidsJob.class.getSimpleName();

    /**
     * Set only by the single-bid constructor; mBids is set by the batch constructor.
     */
    private BidEntry mBid;
    private BidEntry[] mBids;
    private String mLotId;
    private String mAuctionId;

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();

    public CreateBidsJob(String auctionId, String lotid, BidEntry bid) {
        super(new Params(1000).groupBy("create-bids"));
        mBid = bid;
        mAuctionId = auctionId;
        mLotId = lotid;
    }

    public CreateBidsJob(String auctionId, BidEntry[] bids) {
        super(new Params(1000).groupBy("create-bids"));
        mBids = bids;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        if (mLotId != null) {
            BidResponse response = apiService.submitBid(mAuctionId, mLotId, mBid);
            BidEntry bidEntry = response.getBidEntry();

            if (response.hasError()) {
                // Keyed by lot id. The server's message is wrapped in a BidSubmitThrowable, and
                // the profile refresh below is skipped.
                EventBus.getDefault().post(new BidSubmitErrorEvent(mLotId, new BidSubmitThrowable(response.getError().message)));
                return;
            }

            // Timed auctions return an extra entry, which is posted alongside the bid.
            if(response instanceof TimedAuctionBidResponse) {
                TimedAuctionBidResponse bidResponse = (TimedAuctionBidResponse) response;
                EventBus.getDefault().post(new BidSubmitResponseEvent(bidEntry, bidResponse.getTimedAuctionBidEntry()));
            } else {
                EventBus.getDefault().post(new BidSubmitResponseEvent(bidEntry));
            }


        } else {
            BidResponse response = apiService.submitBids(mAuctionId, mBids);
            Collection<BidEntry> bidsResponse = response.result_page;

            if (response.hasError()) {
                // Batch errors are keyed by auction id because no single lot applies.
                EventBus.getDefault().post(new BidSubmitErrorEvent(mAuctionId, new BidSubmitThrowable(response.getError().message)));
                return;
            }

            BidEntry[] bidEntries = bidsResponse.toArray(new BidEntry[bidsResponse.size()]);
            EventBus.getDefault().post(new BidSubmitResponseEvent(bidEntries));
        }
        userController.refreshUserProfile();
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGD(TAG, throwable.getMessage());

        // Uses the same key as the early returns: the lot id for a single bid, the auction id for
        // a batch.
        EventBus.getDefault().post(new BidSubmitErrorEvent(mLotId != null ? mLotId : mAuctionId, throwable));

        return false;
    }

    /**
     * Carries only the server's error text to subscribers.
     */
    public class BidSubmitThrowable extends Throwable {

        public BidSubmitThrowable(String errorMessage) {
            super(errorMessage);
        }
    }

}
