/*
 * Updates the spending limit for one auction and posts UpdateMaxSpendableResponseEvent on success.
 * An error response posts UpdateMaxSpendableErrorEvent with the auction id; a thrown exception
 * posts it with the throwable as well. Neither case is retried.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.MaxSpendableEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateMaxSpendableJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String mMaxSpendable;
    private String mAuctionId;

    public UpdateMaxSpendableJob(String auctionId, String maxSpendable) {
        // Jobs in the "update-max-spendable" group run one at a time.
        super(new Params(Priority.UI).groupBy("update-max-spendable"));
        mMaxSpendable = maxSpendable;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // A zero limit is sent as no limit
        if (Float.valueOf(mMaxSpendable) == 0) {
            mMaxSpendable = null;
        }
        MaxSpendableEntry maxSpendableEntry = new MaxSpendableEntry(mMaxSpendable);
        GenericServerResponse genericServerResponse = apiService.updateMaxSpendable(mAuctionId, maxSpendableEntry);
        if (genericServerResponse.hasError()) {
            EventBus.getDefault().post(new UpdateMaxSpendableErrorEvent(mAuctionId));
        } else {
            EventBus.getDefault().post(new UpdateMaxSpendableResponseEvent(mAuctionId));
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UpdateMaxSpendableErrorEvent(throwable, mAuctionId));
        return false;
    }
}
