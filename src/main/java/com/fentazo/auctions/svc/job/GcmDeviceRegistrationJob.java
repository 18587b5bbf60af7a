/*
 * Sends this device's registration details to the auction server as a queued job. It posts the
 * server's response, or an error, as events.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.GcmDeviceRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmDeviceRegistrationSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GcmDeviceRegistrationJob extends BaseJob {
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    private DeviceEntry mDeviceEntry;

    public GcmDeviceRegistrationJob(DeviceEntry deviceEntry) {
        super(new Params(1000).groupBy("gcm-post-registration-job"));

        mDeviceEntry = deviceEntry;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            GcmDeviceRegistrationResponse response = apiService.registerDevice(mDeviceEntry);
            EventBus.getDefault().post(new GcmDeviceRegistrationSuccessEvent(response));
        } catch (ServerException e) {
            EventBus.getDefault().post(new GcmDeviceRegistrationErrorEvent(e));
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GcmDeviceRegistrationErrorEvent(throwable));
        // Any other failure posts an error event and asks for another run. One job can therefore
        // post one error per attempt until getRetryLimit stops it.
        return true;
    }

    @Override
    public int getRetryLimit() {
        // Caps the number of runs for the retries requested above.
        return 5;
    }
}
