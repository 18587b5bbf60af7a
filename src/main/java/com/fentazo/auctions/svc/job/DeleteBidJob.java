/*
 * Deletes the user's bid on one lot as a queued job, then posts a response or error event. The
 * user profile is refreshed after a successful delete.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class DeleteBidJob extends BaseJob {

    private String mLotId;
    private String mAuctionId;

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();

    public DeleteBidJob(String auctionId, String lotid) {
        // Priority is 1000, and delete-bid jobs run one at a time.
        super(new Params(1000).groupBy("delete-bid"));
        mLotId = lotid;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        BidResponse response = apiService.deleteBid(mAuctionId, mLotId);

        if (response.hasError()) {
            // Throwing sends server errors through shouldReRunOnThrowable, so both kinds of
            // failure post the same DeleteBidErrorEvent.
            throw new ServerException(response.getError().message);
        }

        EventBus.getDefault().post(new DeleteBidResponseEvent(mAuctionId, mLotId));

        // Reached only when the delete succeeded.
        userController.refreshUserProfile();
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        EventBus.getDefault().post(new DeleteBidErrorEvent(throwable, mAuctionId, mLotId));

        // Never retried. The error event names both the auction and the lot.
        return false;
    }
}
