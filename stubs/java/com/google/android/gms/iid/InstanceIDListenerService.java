// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (Google Play services, only in Google's Maven repo):
// a Service that calls onTokenRefresh() when it is started with the action "com.google.android.gms.iid.InstanceID",
// i.e. when the tokens handed out by InstanceID must be fetched again.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
