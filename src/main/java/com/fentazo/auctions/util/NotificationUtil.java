/*
 * Turns a received push notification into an Android system notification. The event type picks a
 * numeric notification id. Outbid events that carry an item id also get a tap intent that opens
 * that lot's review screen. The notice is posted through the NotificationManager with the item id
 * as its tag. A missing title falls back to the app name, and nothing is posted when the push or
 * its message is null.
 */
package com.fentazo.auctions.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;

public class NotificationUtil {
    public static final int DEFAULT_NOTIFICATION_ID = 1;

    /**
     * Intent extra key under which the outbid intent carries the numeric notification id, so the
     * opened screen receives it.
     */
    public static final String ARG_NOTIFICATION_ID = "notificationID";

    /**
     * Per-event-type ids chosen by getIdByEventType; since the tag is the item id, different event
     * types for the same item get different ids and so do not replace each other.
     */
    public static int ID_NEW_UPCOMING_EVENT = 2;
    public static int ID_WATCHED_ITEM_UPCOMING = 3;
    public static int ID_AUCTION_BEGINS = 4;
    public static int ID_AUCTION_REG_APPROVED = 5;
    public static int ID_AUCTION_LOT_WON = 6;
    public static int ID_AUCTION_LOT_LOST = 7;
    public static int ID_AUCTION_LOT_ABSENTEE_BID = 8;
    public static int ID_WATCHED_LOT_ON_SALE_SOON = 9;
    public static int ID_OUTBID_NOTIFICATION = 10;

    /**
     * Create and send a notification. If message is null no notification will be sent.
     *
     * @param context
     * @param notification
     */
    public static void sendNotification(Context context, PushNotification notification) {
        if (notification == null) {
            //nothing to do here
            return;
        }
        String message = notification.getMessage();
        if (message == null) {
            //nothing to do here
            return;
        }
        Intent activityInent = null;
        String eventType = notification.getEventType();
        String itemID = notification.getAffectedRowId();
        String title = notification.getTitle();

        //TODO: use enum
        int id = getIdByEventType(eventType);

        //TODO: setup intent for types other than outbids
        if (itemID != null && PushNotification.MSG_OUTBID_NOTIFICATION.equals(eventType)) {
            // Only outbid events with an item id reach here: the pushed title is replaced, and the
            // intent targets the lot by its API URL and its id.
            title = "Outbid";
            activityInent = new Intent(context, ItemReviewSinglePaneActivity.class);
            activityInent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
            activityInent.putExtra(LotItemReviewFragment.ARG_URL, AuctionsApiURLs.getLotURL(itemID));
            activityInent.putExtra(LotItemReviewFragment.ARG_LOT_ITEM_ID, itemID);
            activityInent.putExtra(ARG_NOTIFICATION_ID, id);
        }

        if (title == null) {
            title = context.getString(R.string.app_name);
        }

        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title);

        if (message != null) {
            mBuilder.setContentText(message);
        }

        if (activityInent != null) {
            activityInent.putExtra(PushNotification.ARG_NOTIFICATION, notification);
            // itemID is non-null on this path, so hashCode cannot throw; as the request code it
            // gives each item its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras
            // when the same item is notified again.
            PendingIntent contentIntent = PendingIntent.getActivity(context, itemID.hashCode(),
                    activityInent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }

        // The tag and id pair decides replacement: a second outbid for lot "A" reuses tag "A" and
        // id 10 and replaces the first, while an outbid for lot "B" shows beside it; a null item
        // id posts under the numeric id alone.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // id allows you to update the notification later on.
        mNotificationManager.notify(itemID, id, mBuilder.build());
    }


    /**
     * Compares the event type against each known constant in turn; a type matching none, such as
     * an unknown string, yields DEFAULT_NOTIFICATION_ID (1).
     */
    private static int getIdByEventType(String eventType) {
        return PushNotification.MSG_AUCTION_BEGINS.equals(eventType)
                ? ID_AUCTION_BEGINS
                : PushNotification.MSG_NEW_UPCOMING_EVENT.equals(eventType)
                ? ID_NEW_UPCOMING_EVENT
                : PushNotification.MSG_WATCHED_ITEM_UPCOMING.equals(eventType)
                ? ID_WATCHED_ITEM_UPCOMING
                : PushNotification.MSG_AUCTION_REG_APPROVED.equals(eventType)
                ? ID_AUCTION_REG_APPROVED
                : PushNotification.MSG_AUCTION_LOT_WON.equals(eventType)
                ? ID_AUCTION_LOT_WON
                : PushNotification.MSG_AUCTION_LOT_LOST.equals(eventType)
                ? ID_AUCTION_LOT_LOST
                : PushNotification.MSG_AUCTION_LOT_ABSENTEE_BID.equals(eventType)
                ? ID_AUCTION_LOT_ABSENTEE_BID
                : PushNotification.MSG_WATCHED_LOT_ON_SALE_SOON.equals(eventType)
                ? ID_WATCHED_LOT_ON_SALE_SOON
                : PushNotification.MSG_OUTBID_NOTIFICATION.equals(eventType)
                ? ID_OUTBID_NOTIFICATION
                : DEFAULT_NOTIFICATION_ID;
    }

}
