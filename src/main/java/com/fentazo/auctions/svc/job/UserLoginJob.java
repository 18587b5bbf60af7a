/*
 * Logs a user in as a queued job, using the API adapter inherited from the base class. If the
 * response has no error, the job saves the auth data with the given credentials, refreshes user
 * data and posts a success event, in that order. A response with an error posts a login error
 * wrapping a UserAuthError. A null response throws, and any throw ends in shouldReRunOnThrowable,
 * which logs, posts a login error and returns false so the job is not retried.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.err.UserAuthError;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UserLoginJob extends BaseUserJob {
    private static final String TAG = UserLoginJob.class.getSimpleName();
    private String mUserName;
    private String mPassword;

    public UserLoginJob(String userName, String password) {
        super(new Params(1000)
                .groupBy("register-to-bid"));
        this.mUserName = userName;
        this.mPassword = password;
    }

    @Override
    public void onAdded() {
        // nothing to do
    }


    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        AuthObject authObject = apiService.login(mUserName, mPassword);
        if (authObject == null) {
            throw new Throwable("No auth data!");
        }

        if (!authObject.hasError()) {
            saveUserAuthInfo(authObject, mUserName, mPassword);
            refreshUserData();
            EventBus.getDefault().post(new LoginSuccessEvent());
        } else {
            EventBus.getDefault().post(new LoginErrorEvent(new UserAuthError()));
        }
    }

    @Override
    protected void onCancel() {
        // nothing to do
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        // Unwraps one level of cause when one is present.
        EventBus.getDefault().post(new LoginErrorEvent(throwable.getCause() != null ? throwable.getCause() : throwable));
        return false;
    }
}
