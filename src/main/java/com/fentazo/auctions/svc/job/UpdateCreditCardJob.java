/*
 * Either edits an existing credit card or marks one as preferred, depending on which constructor
 * built the job. With an EditCreditCardRequest, the edited entry returned by the API is posted as
 * EditCardSuccessEvent. With only a CreditCardEntry, that entry's card id is sent as the preferred
 * card. Exceptions on either path post EditCardFailedEvent and are not retried.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateCreditCardJob extends BaseJob {
    private static final String TAG = UpdateCreditCardJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private EditCreditCardRequest mRequest;
    private CreditCardEntry mCreditCardEntry;
    private String mCardId;

    /**
     * A null request here also leads to the preferred-card path for cardId.
     */
    public UpdateCreditCardJob(EditCreditCardRequest creditCard, String cardId) {
        super(new Params(Priority.UI).groupBy("update-credit_card"));
        mRequest = creditCard;
        mCardId = cardId;
    }

    /**
     * mRequest stays null, which selects the preferred-card path in onRun.
     */
    public UpdateCreditCardJob(CreditCardEntry creditCardEntry) {
        super(new Params(Priority.UI).groupBy("update-credit_card"));
        mCardId = creditCardEntry.getCreditCardId();
        mCreditCardEntry = creditCardEntry;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // The edit path always sends mCardId alongside the request, so the id chosen at
        // construction decides which card changes.
        if (mRequest != null) {
            CreditCardEntry creditCardEntry = apiService.updateCreditCard(mRequest, mCardId);
            EventBus.getDefault().post(new EditCardSuccessEvent(creditCardEntry));
        } else {
            // No edit request: just mark the card as preferred
            apiService.setPreferredCreditCard(mCardId);
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        EventBus.getDefault().post(new EditCardFailedEvent(throwable));
        return false;
    }

}
