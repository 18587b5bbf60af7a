/*
 * Obtains a GCM registration token for this app instance from Google Play services as a queued
 * job. It posts the token in a success event, or posts the IOException on failure.
 */
package com.fentazo.auctions.svc.job;

import android.content.Context;

import com.fentazo.auctions.event.GcmRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmRegistrationSuccessEvent;
import com.google.android.gms.iid.InstanceID;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GcmRegistrationJob extends BaseJob {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private Context mContext;

    public GcmRegistrationJob(Context context) {
        super(new Params(1000).groupBy("gcm-registration-job"));
        mContext = context;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        try {
            // getToken does network I/O on the job's thread and throws IOException when the token
            // cannot be fetched.
            String registrationID = getToken();
            EventBus.getDefault().post(new GcmRegistrationSuccessEvent(registrationID));
        } catch (IOException ex) {
            EventBus.getDefault().post(new GcmRegistrationErrorEvent(ex));
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Other failures post no event and are not retried.
        return false;
    }

    public String getToken() throws IOException {
        InstanceID instanceID = InstanceID.getInstance(mContext);
        // SENDER_ID is the authorized entity and "GCM" is the scope; no extra options are passed.
        String token = instanceID.getToken(SENDER_ID,
                "GCM", null);

        return token;
    }

}
