/*
 * Sends an edited registration entry for an auction, then reloads the user's profile, then posts
 * UpdateAuctionRegistrationSuccessEvent. An error response is thrown and, like any other
 * exception, posted as UpdateAuctionRegistrationErrorEvent without a retry.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UpdateAuctionRegistrationErrorEvent;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateRegistrationEntryJob extends BaseJob {
    private final static String TAG = RegisterToBidJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private RegistrationEntry mRequest;
    private String mAuctionId;

    public UpdateRegistrationEntryJob(String auctionId, RegistrationEntry registrationEntry) {
        // Uses the same group as RegisterToBidJob, so the two never run at the same time.
        super(new Params(Priority.UI).groupBy("register-to-bid"));
        mRequest = registrationEntry;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");

        GenericServerResponse genericServerResponse = apiService.updateRegistrationEntry(mAuctionId, mRequest);
        // The refresh job is built only to call refreshUserData and is never queued. The refresh
        // runs inline on this thread, and its return value is ignored.
        BaseUserJob baseUserJob = new RefreshUserDetailsJob();
        baseUserJob.refreshUserData();

        // The refresh happens before this check, so the profile is reloaded even when the server
        // rejected the update.
        if (genericServerResponse.hasError()) {
            throw new Throwable(genericServerResponse.getError().toString());
        }
        EventBus.getDefault().post(new UpdateAuctionRegistrationSuccessEvent());
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new UpdateAuctionRegistrationErrorEvent(throwable));
        return false;
    }
}
