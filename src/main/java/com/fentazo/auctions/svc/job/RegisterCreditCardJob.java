/*
 * Registers a Stripe Card with the auctions API and posts RegisterCreditCardSuccessEvent with the
 * created entry. Exceptions are logged and posted as RegisterCreditCardFailedEvent, with no retry.
 * Jobs in the "add-credit_card" group run one at a time.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;
import com.stripe.android.model.Card;

import de.greenrobot.event.EventBus;

public class RegisterCreditCardJob extends BaseJob {

    private final static String TAG = RegisterCreditCardJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private Card mCreditCard;

    public RegisterCreditCardJob(Card creditCard) {
        // No network requirement is set, so the queue does not wait for connectivity before
        // running this job.
        super(new Params(Priority.UI).groupBy("add-credit_card"));
        mCreditCard = creditCard;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        CreditCardEntry entry = null;

        // A null card skips the API call, yet the success event is still posted, with a null
        // entry.
        if (mCreditCard != null) {
            entry = apiService.createCreditCard(mCreditCard);
        }

        EventBus.getDefault().post(new RegisterCreditCardSuccessEvent(entry));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        LogUtil.LOGE(TAG, throwable, "Failed to register for creditCard");
        EventBus.getDefault().post(new RegisterCreditCardFailedEvent(throwable));
        return false;
    }
}
