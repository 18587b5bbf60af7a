/*
 * Loads one lot's details from the auctions API for a given URL and posts them on the EventBus.
 * When the user is registered, it first attaches the user's bid for that lot. The job queue runs
 * onRun on a background thread once the network is available, and a successful run posts
 * LotDetailsResponseEvent. Any exception thrown from onRun reaches shouldReRunOnThrowable, which
 * posts LotDetailsErrorEvent and declines a retry. Both events carry the request URL, so
 * subscribers can match replies to requests.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailResponse;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetAuctionLotDetailsJob extends BaseJob {
    private final static String TAG = GetAuctionLotDetailsJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();

    private String mUrl;

    public GetAuctionLotDetailsJob(String url) {
        // Jobs in the "load-lot-details" group run one at a time.
        super(new Params(Priority.UI).groupBy("load-lot-details").requireNetwork());
        mUrl = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        AuctionLotDetailResponse response = apiService.getAuctionLotDetails(mUrl);
        AuctionLotDetailEntry lotDetails = response.response;

        //Augment with the user's bid for this lot
        AuthController controller = AuthController.getInstance();
        if (controller.isRegistered()) {
            String auctionId = lotDetails.getAuction().getId();
            String lotId = lotDetails.getId();
            // There is no null check here, so whatever the lookup returns replaces the entry's
            // bid.
            BidEntry bidEntry = userController.getBidForLotId(auctionId, lotId);
            lotDetails.setBidEntry(bidEntry);
        }

        EventBus.getDefault().post(new LotDetailsResponseEvent(mUrl, lotDetails));
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new LotDetailsErrorEvent(throwable, mUrl));
        return false;
    }
}
