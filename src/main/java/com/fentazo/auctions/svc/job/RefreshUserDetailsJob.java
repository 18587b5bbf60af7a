/*
 * Reloads the user's profile through the inherited refreshUserData and posts it as a sticky
 * UserProfileRefreshedEvent, so subscribers that register later still receive the latest profile.
 * A null result is turned into a thrown error. That error reaches shouldReRunOnThrowable and is
 * posted as UserProfileRefreshErrorEvent without a retry. The job runs at SYNC priority, below UI
 * jobs.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class RefreshUserDetailsJob extends BaseUserJob {

    private final static String TAG = RefreshUserDetailsJob.class.getSimpleName();

    public RefreshUserDetailsJob() {
        super(new Params(Priority.SYNC).groupBy("refresh-user-details").requireNetwork());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        CustomerDetailRecord userDetails = refreshUserData();
        if (userDetails == null) {
            throw new Throwable("User data update failed");
        } else {
            EventBus.getDefault().postSticky(new UserProfileRefreshedEvent(userDetails));
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UserProfileRefreshErrorEvent(throwable));
        return false;
    }
}
