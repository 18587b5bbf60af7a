/*
 * Runs a customer-data update against the API as a queued background job and reports the outcome
 * on the default EventBus. onRun makes one call, and an error in the response becomes a thrown
 * Throwable carrying the server message. The queue hands that Throwable to shouldReRunOnThrowable,
 * which posts a failure event and asks for no retry.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateUserJob extends BaseJob {
    /**
     * Transient, so it is left out of any Java serialization of the job.
     */
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private UpdateCustomerRequest mRequest;

    public UpdateUserJob(UpdateCustomerRequest request) {
        super(new Params(1000)
                .groupBy("update-user-job"));
        this.mRequest = request;
    }

    @Override
    public void onAdded() {
        // nothing to do
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.updateCustomerData(mRequest);
        if (response.hasError()) {
            throw new Throwable(response.getError().message);
        }
        EventBus.getDefault().post(new UpdateUserSuccessEvent());
    }

    @Override
    protected void onCancel() {
        // nothing to do
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UpdateUserFailedEvent(throwable));
        return false;
    }
}
