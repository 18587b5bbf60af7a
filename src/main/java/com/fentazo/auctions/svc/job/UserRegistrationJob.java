/*
 * Registers a new user as a queued job: the card is swapped for a tokenized card, the request goes
 * to the API, and the outcome is posted on the default EventBus. On success the auth data is saved
 * with the email address as the user name, user data is refreshed, and the success event carries
 * the alias. Any throw is logged and posted as a failure, with no retry.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.UserRegistrationFailedEvent;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.RegistrationRequestHelper;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UserRegistrationJob extends BaseUserJob {
    private static final String TAG = UserRegistrationJob.class.getSimpleName();
    private UserRegistrationRequest mRequest;

    public UserRegistrationJob(UserRegistrationRequest request) {
        super(new Params(1000)
                .groupBy("register-new-user"));
        this.mRequest = request;
    }

    @Override
    public void onAdded() {
        // nothing to do
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        // Tokenizes before the request is sent, then clears the raw card so the request passed to
        // the API holds only the tokenized form.
        mRequest.credit_card = RegistrationRequestHelper.createTokenizedCreditCard(mRequest.card);
        mRequest.card = null;

        AuthObject authObject = registerUser(mRequest);
        if (authObject.hasError()) {
            // An error inside the response is reported here directly rather than by throwing, so
            // shouldReRunOnThrowable is not reached for it.
            EventBus.getDefault().post(new UserRegistrationFailedEvent(new ServerException(authObject.getError())));
        } else {
            saveUserAuthInfo(authObject, mRequest.email_address, mRequest.password);
            refreshUserData();
            EventBus.getDefault().post(new UserRegistrationSuccessEvent(mRequest.username_alias));
        }
    }

    @Override
    protected void onCancel() {
        // nothing to do
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new UserRegistrationFailedEvent(throwable));
        return false;
    }

    private AuthObject registerUser(UserRegistrationRequest requestData)
            throws ServerException {
        return apiService.registerNewUser(requestData);
    }
}
