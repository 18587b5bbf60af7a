/*
 * Deletes a named group from an auction as a queued job and posts a response or error event. The
 * server identifies the group only by its name.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class DeleteGroupJob extends BaseJob {
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    private GroupEntry mGroupEntry;
    private String mAuctionId;

    public DeleteGroupJob(String auctionId, GroupEntry groupEntry) {
        super(new Params(1000).groupBy("delete-group"));
        mGroupEntry = groupEntry;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.deleteGroup(mAuctionId, mGroupEntry.getName());
        if (response.hasError()) {
            // A server-reported error posts the event without a throwable. The error event takes
            // the group name first, while the response event takes the auction id first.
            EventBus.getDefault().post(new DeleteGroupErrorEvent(mGroupEntry.getName(), mAuctionId));
        } else {
            EventBus.getDefault().post(new DeleteGroupResponseEvent(mAuctionId, mGroupEntry.getName()));
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Exceptions thrown by the call post the error event with the throwable, and the job is
        // not retried.
        EventBus.getDefault().post(new DeleteGroupErrorEvent(throwable, mGroupEntry.getName(), mAuctionId));
        return false;
    }
}
