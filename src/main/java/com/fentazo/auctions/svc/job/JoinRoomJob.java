/*
 * Joins the live-sale room of one auction through the realtime server that the auction names. On
 * success it posts LiveSales.JoinRoomResponseEvent. When the server reports an error in its
 * response, it posts LiveSales.JoinRoomErrorEvent with the message wrapped in a RuntimeException,
 * the error class and the auction.
 */
package com.fentazo.auctions.svc.job;

import android.content.Context;

import com.fentazo.auctions.svc.LiveAuctionsApi;
import com.fentazo.auctions.svc.LiveAuctionsApiURLs;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class JoinRoomJob extends BaseJob {

    private Context mContext;
    private AuctionSummaryEntry mAuction;

    public JoinRoomJob(AuctionSummaryEntry auction, Context context) {
        // No network requirement is set, so the queue does not wait for connectivity before
        // running this job.
        super(new Params(Priority.UI).groupBy("create-bids"));
        mContext = context;
        mAuction = auction;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // A new API object is built on every run from the auction's realtime server URL and the
        // app's shared client.
        LiveAuctionsApi liveAuctionsApi = new LiveAuctionsApi(BaseApplication.get(mContext).getClient(),
                new LiveAuctionsApiURLs(mAuction.getRealtimeServerUrl()));
        JoinRoomResponse response = liveAuctionsApi.joinRoom(mAuction.getId());
        if (response.hasError()) {
            EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(new RuntimeException(response.getError().message), response.getError().errorClass, mAuction));
        } else {
            EventBus.getDefault().post(new LiveSales.JoinRoomResponseEvent(response, mAuction));
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Thrown exceptions post no event, so subscribers hear only of errors that the server
        // returned in its response.
        return false;
    }
}
