package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoFragment;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.err.RTServerException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.time.Instant;

/**
 * A live sale. "Live now" on an auction whose sale runs (auction 105 in the stand-in) joins its room:
 * LiveSalesActivity, with LiveAuctionService on the room's WebSocket; bids go out from the slide-to-bid view.
 */
public class LiveSaleTest extends CatalogScreenTest {

    private ServiceController<LiveAuctionService> service;
    private EventBus liveSales;

    @After
    public void stopTheServiceAndOpenANewSale() throws Exception {
        // Destroys the service left by the last joinRoom, so its socket does not carry into the
        // next test.
        if (service != null) {
            service.destroy();
        }
        // Unregisters this test from the live-sales bus, so it gets no events from the next test's
        // room.
        if (liveSales != null && liveSales.isRegistered(this)) {
            liveSales.unregister(this);
        }
        // the next test's app starts with a new stand-in: lot 1 on the block again, no bids
        server.stop();
        startServer();
    }

    /** The live sale's lots screen, then "Live now": the room, once its WebSocket has brought the lot on the block. */
    private LiveSalesActivity joinRoom() {
        return joinRoom(openAuction(1));
    }

    /** "Live now" on this screen of the live sale: the room, once its WebSocket has brought the lot on the block. */
    private LiveSalesActivity joinRoom(Activity screen) {
        tap(screen, R.id.live_now_clickable_badge);
        // Each poll takes the next started activity and keeps only the room's; anything else
        // started on the way is dropped.
        LiveSalesActivity room = follow(waitFor(() -> { // passing over the Home the sign-in started as it closed
            Intent started = shadowOf(screen).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(LiveSalesActivity.class.getName())
                    ? started : null;
        }));
        // 105 is the auction the live sale runs under, whichever screen "Live now" was tapped on.
        assertEquals("105", ((AuctionSummaryEntry) room.getIntent().getParcelableExtra(LiveAuctionService.AUCTION_KEY)).getId());
        idle(); // its first frame: the current lot and bid history pages are there
        // Robolectric records the service the screen starts: it runs here as Android would run it
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only one service runs at a time, even when a test joins the room twice.
        if (service != null) {
            service.destroy(); // the room left before
        }
        // Flags 0 and start id 1, as the system gives the first start.
        service = Robolectric.buildService(LiveAuctionService.class, started).create().startCommand(0, 1);
        // The lot line fills only after the WebSocket has delivered the lot on the block.
        assertTrue(waitFor(() -> text(room, R.id.lblLotNumber).startsWith("Lot 1 of 3")));
        liveSales = BaseApplication.get(room).getLiveSalesEventBus();
        // A second joinRoom in the same test would otherwise register this test on the bus a
        // second time.
        if (!liveSales.isRegistered(this)) {
            liveSales.register(this); // the test hears the room's events too
        }
        return room;
    }

    /** Slides the bid button to the end, as a bidder's thumb does. */
    private static void slide(Activity room) {
        View slider = room.findViewById(R.id.slideActionView);
        // The slider must already be laid out: a bitmap of zero width or height cannot be created.
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        // Presses at a tenth of the width and half the height, e.g. x 50 and y 40 on a 500 by 80
        // slider, then drags to the far end and lifts there.
        float x = slider.getWidth() / 10f;
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    /** Another bidder's live bid, sent to the room as his own app sends it. */
    private static void bidAs(String email, int amount) throws Exception {
        // The body carries the amount and the send time as an ISO-8601 instant.
        assertEquals(200, sendAs(email, "POST", "/rt/v1/auctions/105/bids", "{\"bid\": " + amount + ", \"txts\": \"" + Instant.now() + "\"}"));
    }

    /** The screen has started the bidder registration for the live sale. */
    private static void assertRegistrationStarted(Activity screen) {
        Intent registration = shadowOf(screen).getNextStartedActivity();
        assertEquals(BidderRegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("105", ((AuctionSummaryEntry) registration.getParcelableExtra(LiveAuctionService.AUCTION_KEY)).getId());
    }

    /** What the room's pages show: the lot on the block and its bid history. */
    private static String history(Activity room) {
        return texts(room.findViewById(R.id.viewPager));
    }

    @Test
    public void aBidderJoinsTheRoomAndSeesTheLotOnTheBlock() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        // Joining opens exactly one socket on the room.
        assertEquals(1, server.roomSockets("105"));
        assertEquals("Paddle #218", text(room, R.id.lblPaddle));
        assertTrue(waitFor(() -> history(room).contains("Lot 1 | Clipper Ship Model, Flying Cloud"))); // its details
        assertTrue(history(room).contains("Lot 1: opening bid $400"));
    }

    @Test
    public void fromALotsDetailsABidderWhoHasSignedInJoinsTheRoom() throws Exception {
        AuctionLotsActivity auction = openAuction(1);
        ItemReviewSinglePaneActivity details = openLot(auction, lotGrid(auction), 0);
        tap(details, R.id.live_now_clickable_badge);
        assertEquals(details.getString(R.string.dialog_login_required_bidding_room), latestAlert());

        signInFromHome("lara@example.com", "live518");
        auction = openAuction(1);
        // Kept so the lots screen can be paused and stopped once the lot's details are on top.
        ActivityController<?> lots = controller;
        details = openLot(auction, lotGrid(auction), 0);
        lots.pause().stop(); // behind the lot's details
        LiveSalesActivity room = joinRoom(details);
        assertEquals("Paddle #218", text(room, R.id.lblPaddle));
    }

    @Test
    public void aJoinTheRoomRefusesLeadsToTheRegistration() throws Exception {
        // The saved token is refused, so the join fails as unauthorized and leads to the
        // registration.
        AuthController.getInstance().setAuthToken("token-of-an-ended-session", null); // an earlier run signed in
        AuctionLotsActivity auction = openAuction(1);
        tap(auction, R.id.live_now_clickable_badge);
        LiveSales.JoinRoomErrorEvent refused = await(LiveSales.JoinRoomErrorEvent.class);
        assertTrue(refused.isUnathorizedJoinRoomEvent());
        idle();
        assertRegistrationStarted(auction);
    }

    @Test
    public void aLiveBidRaisesThePriceAndAnotherBidderOutbidsIt() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        slide(room); // at the asking price, $400
        assertTrue(waitFor(() -> text(room, R.id.lblInfo).equals("You are the highest bidder at $400")));
        // The asking price steps by 25 here: 400, then 425, 450, 475.
        assertEquals("425.00", server.askingPrice("105"));
        assertTrue(history(room).contains("Paddle #218 | $400"));

        bidAs("sam@example.com", 425);
        assertTrue(waitFor(() -> history(room).contains("Paddle #219 | $425")));
        slide(room); // the asking price the room now shows
        assertTrue(waitFor(() -> history(room).contains("Paddle #218 | $450")));
        assertEquals("475.00", server.askingPrice("105"));
    }

    @Test
    public void aBidUnderTheAskingPriceIsRejectedAndTheNextGoesOutAtTheNewPrice() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        bidAs("sam@example.com", 400);
        slide(room); // before the room has heard of Sam's bid: $400 again, now under the asking price
        // The error arrives from the socket's thread, so this polls real time for up to 10 seconds
        // and stops at the first error or at the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (count(LiveSales.BidEventError.class) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20); // the screen has the answer within the half second it gives a bid on its way
        }
        Exception rejected = await(LiveSales.BidEventError.class).getException();
        assertTrue(rejected instanceof LowBidRTException);
        assertEquals("The bid for lot 1 must be at least 425.00", rejected.getMessage());
        // Advancing the main looper one second passes the half second, so the slider can be used
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the half second is over: no bid on its way
        assertTrue(room.findViewById(R.id.slideActionView).isEnabled());

        slide(room);
        assertTrue(waitFor(() -> history(room).contains("Paddle #218 | $425")));
        // The refused $400 never reaches the history.
        assertFalse(history(room).contains("Paddle #218 | $400"));
        assertEquals("450.00", server.askingPrice("105"));
    }

    @Test
    public void theAuctioneerSellsToTheHighestBidderPassesAnUnsoldLotAndOpensTheNext() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        {
            // The server's three calls run fair warning, last call, then sold to the high bid.
            slide(room);
            await(LiveSales.NewBidEvent.class);
            server.callLot("105");
            await(LiveSales.FairWarningEvent.class);
            server.callLot("105");
            await(LiveSales.LastCallEvent.class);
            server.callLot("105");
            assertEquals(400, await(LiveSales.WonLotEvent.class).getState().getHighBid().getAmount());
            assertTrue(waitFor(() -> text(room, R.id.lblLotNumber).startsWith("Lot 2 of 3")));
            assertTrue(history(room).contains("Lot 2: opening bid $1,200"));

            // Three calls with no bid pass the lot unsold, and the next one opens.
            for (int call = 0; call < 3; call++) {
                server.callLot("105");
            }
            await(LiveSales.LotPassedEvent.class);
            assertTrue(waitFor(() -> text(room, R.id.lblLotNumber).startsWith("Lot 3 of 3")));
        }
        JsonObject sold = server.lot("1050");
        assertEquals("sold 400.00", sold.get("status").getAsString() + " " + sold.get("sold_price").getAsString());
        assertEquals("expired", server.lot("1051").get("status").getAsString());
        // back on the sale's lots, which fetch her record again: the lot the room sold her is hers
        int refreshed = count(UserProfileRefreshedEvent.class);
        AuctionLotsActivity lots = openAuction(1);
        await(UserProfileRefreshedEvent.class, refreshed);
        assertTrue(texts(openLot(lots, lotGrid(lots), 0).findViewById(R.id.fragment)).startsWith(
                "Lot 1 | Clipper Ship Model, Flying Cloud | Purchased for $400"));
    }

    @Test
    public void spectatorsWatchAndAnUnregisteredBidderIsOfferedRegistration() throws Exception {
        // signed out: the room's bids show as information
        LiveSalesActivity room = joinRoom();
        assertEquals("Watch only", text(room, R.id.lblPaddle));
        assertFalse(room.findViewById(R.id.slideActionView).isShown());
        assertEquals(View.GONE, room.findViewById(R.id.btnRegisterToBid).getVisibility());
        bidAs("sam@example.com", 400);
        assertTrue(waitFor(() -> text(room, R.id.lblInfo).equals("Current bid: $400")));
        room.onBackPressed();

        // signed in without a registration for this sale: registration is offered
        signInFromHome("jane@example.com", "secret123");
        LiveSalesActivity jane = joinRoom();
        assertEquals("Watch only", text(jane, R.id.lblPaddle));
        tap(jane, R.id.btnRegisterToBid);
        assertRegistrationStarted(jane);
    }

    @Test
    public void theRoomRefusesTheBidOfABidderWhoseRegistrationIsPending() throws Exception {
        signInFromHome("pia@example.com", "live520");
        LiveSalesActivity room = joinRoom();
        slide(room);
        Exception refused = await(LiveSales.BidEventError.class).getException();
        assertTrue(refused instanceof RTServerException);
        assertTrue(waitFor(() -> texts(room.findViewById(R.id.messagePopupView)).contains(
                room.getString(R.string.bidding_room_error_unable_process_bid))));
        // The refused bid leaves the asking price at the opening $400.
        assertEquals("400.00", server.askingPrice("105"));
    }

    @Test
    public void leavingTheRoomClosesItsSocketAndStopsTheService() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        room.onBackPressed();
        assertTrue(room.isFinishing());
        // The socket closes after the screen finishes, so this waits for the server's count to
        // reach 0.
        assertTrue(waitFor(() -> server.roomSockets("105") == 0));
        assertEquals(LiveAuctionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The service stopped itself, with no stopService call from the test.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheRoomShowsTheLotBesideTheBids() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        assertEquals("A builder's model of the clipper, in a glazed case.", text(room, R.id.lblSubtitle));
        slide(room);
        assertTrue(waitFor(() -> text(room, R.id.lblInfo).equals("You are the highest bidder at $400")));
    }

    /** The phone's audio output, which OpenTok's audio device reads (Robolectric's AudioManager has no properties). */
    @Implements(AudioManager.class)
    public static class AudioOutput {
        @Implementation
        protected String getProperty(String key) {
            // The output sample rate is 48000; any other key gets 256.
            return AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key) ? "48000" : "256";
        }
    }

    @Test
    @Config(shadows = AudioOutput.class)
    public void theVideoOfTheSaleOpensTheRoomsOpenTokSession() throws Exception {
        signInFromHome("lara@example.com", "live518");
        LiveSalesActivity room = joinRoom();
        shadowOf(room).clickMenuItem(R.id.menu_video_toggle);
        idle();
        VideoItemReviewContainerFragment pane = null;
        // Keeps the last matching fragment; if there is none, pane stays null and the next
        // assertion fails with a NullPointerException.
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoItemReviewContainerFragment) {
                pane = (VideoItemReviewContainerFragment) fragment;
            }
        }
        assertTrue(pane.isVideoVisible());
        Fragment video = pane.getChildFragmentManager().findFragmentByTag(VideoFragment.class.getName());
        assertNotNull(video.getView()); // its Session has been asked to connect (OpenTok's native video can't run here)
        VideoMetaData session = video.getArguments().getParcelable(VideoFragment.ARG_VIDEO_META_DATA);
        // The video key and session id the room's metadata carries, read from the fragment's
        // arguments.
        assertEquals("46105105 2_MX40NjEwNTEwNX5-MTA1fmxpdmU", session.api_key + " " + session.session_id);
    }
}
