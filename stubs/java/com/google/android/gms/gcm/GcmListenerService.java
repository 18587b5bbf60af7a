// Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Play services GCM, only in Google's Maven repo):
// a Service that hands each GCM message intent it is started with to the callbacks the app's GcmService overrides.
// An intent with action "com.google.android.c2dm.intent.RECEIVE" carries the message as extras: "from" is the
// sender or topic, "message_type" (optional) is "deleted_messages", "send_error" (with "google.message_id" and
// "error") or "send_event" (with "google.message_id").
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String messageType = extras.getString("message_type");
            String messageId = extras.getString("google.message_id");
            if ("deleted_messages".equals(messageType)) {
                onDeletedMessages();
            } else if ("send_error".equals(messageType)) {
                onSendError(messageId, extras.getString("error"));
            } else if ("send_event".equals(messageType)) {
                onMessageSent(messageId);
            } else {
                String from = extras.getString("from");
                extras.remove("from");
                extras.remove("message_type");
                extras.remove("google.message_id");
                onMessageReceived(from, extras);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
