/*
 * Sends an EitherOrEntry as a quantity setting for an auction. It posts SetQuantityResponseEvent
 * on success, or SetQuantityErrorEvent when the response reports an error.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateGroupJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private EitherOrEntry mGroupEntry;
    private String mAuctionId;

    public UpdateGroupJob(String auctionId, EitherOrEntry groupEntry) {
        // Jobs in the "set-quantity" group run one at a time.
        super(new Params(Priority.UI).groupBy("set-quantity"));
        mGroupEntry = groupEntry;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse genericServerResponse = apiService.setQuantity(mAuctionId, mGroupEntry);
        // A server-reported error posts the error event built from the auction id, while a thrown
        // exception posts one built from the throwable, so subscribers receive one form or the
        // other.
        if (genericServerResponse.hasError()) {
            EventBus.getDefault().post(new SetQuantityErrorEvent(mAuctionId));
        } else {
            EventBus.getDefault().post(new SetQuantityResponseEvent(mAuctionId));
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new SetQuantityErrorEvent(throwable));
        return false;
    }
}
