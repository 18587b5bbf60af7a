package com.fentazo.auctions.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.GcmDeviceRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmDeviceRegistrationSuccessEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.ui.CatalogScreenTest;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.Installation;
import com.fentazo.auctions.util.NotificationUtil;
import com.fentazo.auctions.util.Prefs;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The device registers for push messages once the user is signed in, and push messages
 * (delivered as GCM delivers them, a RECEIVE intent to GcmService) reach the user.
 */
public class PushMessagesTest extends CatalogScreenTest {

    /**
     * Prefs, the installation id and the notification manager are all read through this
     * application, so the tests see the same state as the app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signingInRegistersTheDeviceWithTheServer() {
        signIn(follow(drawer(startHome(), R.id.lblLogin)), "jane@example.com", "secret123");
        await(GcmDeviceRegistrationSuccessEvent.class);
        // Main-looper work queued after the success event runs before the server and Prefs are
        // checked.
        idle();
        // The server keeps one device record per installation, keyed by Installation.id.
        JsonObject device = server.device(Installation.id(app));
        assertEquals("501", device.get("customer_id").getAsString()); // jane
        // The registration id kept on the device must equal the one the server stored.
        assertEquals(Prefs.get(app).getString("registrationId", null), device.get("registration_id").getAsString());
        assertTrue(Prefs.get(app).getBoolean("deviceRegistered", false));
    }

    /** The app started as an earlier run left it: signed in, with the token the server gave it then. */
    public static class SignedInStart extends BaseApplication {
        @Override
        public void onCreate() {
            // The token is set before super.onCreate, so it is already in place when
            // BaseApplication's own startup runs.
            AuthController.init(this);
            AuthController.getInstance().setAuthToken(server.signIn("jane@example.com"), null);
            super.onCreate();
        }
    }

    @Test
    @Config(application = SignedInStart.class)
    public void aSignedInStartRegistersTheDeviceWithTheServer() {
        // No sign-in happens here, so no event can be awaited; waitFor polls until the server has
        // a device record, for ten seconds at most.
        assertEquals("501", waitFor(() -> server.device(Installation.id(app))).get("customer_id").getAsString());
    }

    @Test
    public void anUnreachableServerIsTriedUntilTheJobsRetryLimit() throws Exception {
        startHome();
        // With the server down, every registration attempt fails; the finally block starts a new
        // server and points the app's URL property at it again for the later tests.
        server.stop();
        try {
            refreshToken();
            // A skip of 3 waits for the fourth error event.
            await(GcmDeviceRegistrationErrorEvent.class, 3); // each of the first 4 of 5 runs fails and asks for another
            // The pause and idle give any further attempt time to post, so a fifth error would be
            // counted.
            Thread.sleep(500);
            idle();
            assertEquals(4, count(GcmDeviceRegistrationErrorEvent.class));
        } finally {
            startServer();
        }
    }

    @Test
    public void anOutbidMessageIsNotifiedItsTapOpensTheLotAndTheOpenLotReloadsOnTheNext() {
        startHome();
        // The message has no title, so "Outbid" comes from the app; the notification is tagged
        // with the lot id "1011".
        receive(PushNotification.MSG_OUTBID_NOTIFICATION, "1011", null, "Your bid on lot 1 was exceeded");
        Notification outbid = notifications().getNotification("1011", NotificationUtil.ID_OUTBID_NOTIFICATION);
        assertEquals("Outbid", outbid.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your bid on lot 1 was exceeded", outbid.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is the one the notification's PendingIntent wraps; following it opens
        // the lot as a tap would.
        ItemReviewSinglePaneActivity lot = follow(shadowOf(outbid.contentIntent).getSavedIntent());
        await(LotDetailsResponseEvent.class);
        idle();
        assertEquals("Stainless Steel Automatic Wristwatch", text(lot, R.id.lblTitle));
        assertEquals(0, notifications().size()); // the lot's screen took it away

        receive(PushNotification.MSG_OUTBID_NOTIFICATION, "1011", null, "Your bid on lot 1 was exceeded again");
        // A skip of 1 means the second details response: the reload caused by this message.
        await(LotDetailsResponseEvent.class, 1);
        assertEquals(0, notifications().size()); // the open screen took the message
        controller.recreate(); // the screen turns: it still knows its lot
        idle();
        // Recreating the screen may load the lot again, so the count taken here makes the next
        // await wait for the reload that this message causes.
        int loaded = count(LotDetailsResponseEvent.class);
        receive(PushNotification.MSG_OUTBID_NOTIFICATION, "1011", null, "Your bid on lot 1 was exceeded once more");
        await(LotDetailsResponseEvent.class, loaded);
        assertEquals(0, notifications().size());
        receive(PushNotification.MSG_OUTBID_NOTIFICATION, "1012", null, "Your bid on lot 2 was exceeded");
        assertNotNull(notifications().getNotification("1012", NotificationUtil.ID_OUTBID_NOTIFICATION)); // not the lot shown
    }

    @Test
    public void twoOutbidMessagesForDifferentLotsEachOpenTheirOwnLot() {
        startHome();
        receive(PushNotification.MSG_OUTBID_NOTIFICATION, "1011", null, "Your bid on lot 1 was exceeded");
        receive(PushNotification.MSG_OUTBID_NOTIFICATION, "1012", null, "Your bid on lot 2 was exceeded");
        // Each lot has its own tag, so two notifications coexist and opening one leaves the other.
        Notification first = notifications().getNotification("1011", NotificationUtil.ID_OUTBID_NOTIFICATION);
        ItemReviewSinglePaneActivity lot = follow(shadowOf(first.contentIntent).getSavedIntent());
        await(LotDetailsResponseEvent.class);
        idle();
        assertEquals("Stainless Steel Automatic Wristwatch", text(lot, R.id.lblTitle));
        assertNotNull(notifications().getNotification("1012", NotificationUtil.ID_OUTBID_NOTIFICATION)); // still there
    }

    @Test
    public void typedMessagesAreBroadcastAndOnlyOutbidOpensALotWhileUntypedOnesAreNotifiedDirectly() {
        startHome();
        receive(PushNotification.MSG_AUCTION_LOT_WON, "1011", "You won", "Lot 1 is yours");
        // Exactly one broadcast, from the typed message.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Notification won = notifications().getNotification("1011", NotificationUtil.ID_AUCTION_LOT_WON);
        assertEquals("You won", won.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only outbid notifications get a content intent.
        assertNull(won.contentIntent);

        receive(null, null, null, "Our new season starts in May");
        // The untyped message adds no broadcast, so the count stays at one.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // Untyped messages use a null tag and the default id, with the app's name as their title.
        Notification news = notifications().getNotification(null, NotificationUtil.DEFAULT_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.app_name), news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Our new season starts in May", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A GCM message with these data, handed to GcmService as Google Play services does. */
    private static void receive(String eventType, String lotId, String title, String message) {
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE);
        intent.putExtra("from", "YOUR_GCM_SENDER_ID");
        intent.putExtra("event_type", eventType);
        intent.putExtra("affected_row_id", lotId);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // Flags 0 and start id 1; idling afterwards runs the work the service posted to the main
        // looper.
        Robolectric.buildService(GcmService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** Instance ID's call to fetch the tokens anew. */
    private static void refreshToken() {
        // No idle here: callers await the events this produces.
        Robolectric.buildService(GcmIDListenerService.class, new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID))
                .create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
