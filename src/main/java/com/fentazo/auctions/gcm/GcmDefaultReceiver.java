/*
 * BroadcastReceiver that takes the PushNotification that GcmService places in its ordered
 * broadcast and displays it through NotificationUtil.
 */
package com.fentazo.auctions.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.NotificationUtil;

/**
 * Default receiver for push notifications broadcast by GcmService; shows the notification.
 */
public class GcmDefaultReceiver extends BroadcastReceiver {
    private static final String TAG = "GcmDefaultReceiver";

    public GcmDefaultReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.LOGD(TAG, TAG);
        // Reads the extra under the same key GcmService writes; if the extra is absent, null is
        // passed on to NotificationUtil.
        PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);
        NotificationUtil.sendNotification(context, notification);
    }

}
