/*
 * Fetches one auction's details as a queued job. It posts the response's payload, or an error that
 * names the auction id.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AuctionDetailResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetAuctionJob extends BaseJob {
    private final String mAuctionId;

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public GetAuctionJob(String auctionId) {
        // requireNetwork makes the queue wait for connectivity before it runs the job.
        super(new Params(1000).setGroupId("query-get-auction").requireNetwork());
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        AuctionDetailResponse detailResponse = apiService.getAuction(mAuctionId);
        // Posts the payload as returned. Failures reach subscribers only as thrown exceptions,
        // through shouldReRunOnThrowable.
        EventBus.getDefault().post(new AuctionResponseEvent(detailResponse.response));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new AuctionRequestErrorEvent(throwable, mAuctionId));
        // No retry. The auction id lets subscribers tell which request failed.
        return false;
    }
}
