/*
 * Handles a GCM instance-ID token refresh through the application's shared GcmController: it first
 * clears the stored GCM data, then registers again.
 */
package com.fentazo.auctions.gcm;

import com.fentazo.auctions.controller.GcmController;
import com.fentazo.auctions.util.BaseApplication;
import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        GcmController gcmController = BaseApplication.getAppInstance().getGcmController();
        gcmController.clearGcmData();
        gcmController.registerToGcm();
    }
}
