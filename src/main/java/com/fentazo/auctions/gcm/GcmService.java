/*
 * Receives GCM messages and builds a PushNotification from each non-empty bundle. Broadcast-type
 * notifications go out as an ordered broadcast limited to this app's package; all others are shown
 * at once through NotificationUtil. Send errors, sent confirmations and deleted-message callbacks
 * are ignored.
 */
package com.fentazo.auctions.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.NotificationUtil;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives GCM messages. Broadcast messages are passed on as an ordered broadcast,
 * all others are shown as a notification directly.
 */
public class GcmService extends GcmListenerService {
    private static final String TAG = "GcmService";

    public GcmService() {
    }

    @Override
    public void onSendError(String msgId, String error) {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onMessageReceived(String topic, Bundle messageData) {
        LogUtil.LOGD(TAG, "GCM Message = " + messageData);
        // An empty bundle is skipped entirely, producing neither a broadcast nor a notification.
        if(!messageData.isEmpty()) {
            PushNotification notification = new PushNotification(messageData);
            if(notification != null && notification.isBroadcastMessage()) {
                Intent i = new Intent();
                i.setAction(PushNotification.class.getName());
                // setPackage keeps the broadcast inside this app.
                i.setPackage(getPackageName());
                i.putExtra(PushNotification.ARG_NOTIFICATION, notification);
                // Ordered delivery lets a higher-priority receiver for this action handle the
                // notification and abort before lower-priority receivers see it.
                sendOrderedBroadcast(i, null);
            } else {
                NotificationUtil.sendNotification(getApplicationContext(), notification);
            }
        }


    }

    @Override
    public void onDeletedMessages() {
    }

}
