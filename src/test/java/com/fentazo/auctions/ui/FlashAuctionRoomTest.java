package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.AuctionRoomUserLostFragment;
import com.fentazo.auctions.AuctionRoomUserWonFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.stubserver.XmppAuctionRoom;
import com.fentazo.auctions.svc.xmpp.BidResponsePacketFilter;
import com.fentazo.auctions.svc.xmpp.packet.BidIQ;
import com.fentazo.auctions.ui.widget.DualPaneLayout;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A flash auction over XMPP, from the drawer to the won or lost screen, against the XMPP auction room
 * stand-in (127.0.0.1:5222), which the app finds through its debug setting file.
 */
public class FlashAuctionRoomTest extends StubServerTest {

    private XmppAuctionRoom room;

    @Before
    public void pointTheAppAtTheRoom() throws IOException {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates XmppService as Android does
        try (Writer setting = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".quickDebugXMPP"))) {
            setting.write("127.0.0.1\n");
        }
    }

    @After
    public void stopRoom() throws IOException {
        System.clearProperty("robolectric.bindRealServices");
        if (room != null) {
            room.stop();
        }
    }

    /** From the start, through the drawer to the flash auctions, and a tap on the first one. */
    private Activity openFirstFlashAuction() {
        Activity flash = follow(drawer(startHome(), R.id.lblFlashAuctions));
        AbsListView items = (AbsListView) flash.findViewById(R.id.list);
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        return flash;
    }

    /** Joins from the flash auction shown in this pane as this test account; the room it starts. */
    private static Intent joinAs(Activity screen, int pane, int account) {
        screen.findViewById(pane).findViewById(R.id.btnAction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(account);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** On a phone the flash auction opens on a screen of its own; the room started from it. */
    private AuctionRoomActivity join(int account) {
        Activity review = follow(shadowOf(openFirstFlashAuction()).getNextStartedActivity());
        return follow(joinAs(review, R.id.fragment, account));
    }

    /** Slides the bid button to the end of its track and lets go. */
    private static void slideToBid(AuctionRoomActivity room) {
        View slider = room.findViewById(R.id.auctionSlideToBid);
        View button = slider.findViewById(R.id.lblDragBox);
        float y = button.getTop() + button.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, button.getLeft() + 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(1000, 1200, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    private static void awaitText(Activity activity, int id, String start) throws Exception {
        TextView view = (TextView) activity.findViewById(id);
        assertTrue(waitFor(() -> view.getText().toString().startsWith(start)));
    }

    /**
     * Starts the finished screen the room started when the auction closed, checks it shows this outcome, and taps
     * this button of it, which goes back home.
     */
    private void finishedScreenGoesHome(AuctionRoomActivity room, String outcome, int button) throws Exception {
        Intent finished = waitFor(() -> shadowOf(room).getNextStartedActivity());
        assertEquals(AuctionRoomFinishedActivity.class.getName(), finished.getComponent().getClassName());
        AuctionRoomFinishedActivity screen = follow(finished);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(outcome));
        screen.findViewById(button).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinSeeTheAuctionStartBidAndWin() throws Exception {
        room = XmppAuctionRoom.start("1000.00", 1);
        AuctionRoomActivity app = join(0);

        awaitText(app, R.id.lblLastAuctionEvent, "Auction Begins");
        assertEquals("$1,000.00", ((TextView) app.findViewById(R.id.lblCurrentPrice)).getText().toString());
        slideToBid(app);
        awaitText(app, R.id.lblLastAuctionEvent, "You bid $1,025.00");
        assertEquals("$1,025.00", ((TextView) app.findViewById(R.id.lblCurrentPrice)).getText().toString());
        slideToBid(app); // the winning bidder's slider shows the state, not the button: no second bid

        finishedScreenGoesHome(app, AuctionRoomUserWonFragment.TAG, R.id.lblWire);
        assertEquals("$1,025.00", ((TextView) app.findViewById(R.id.lblCurrentPrice)).getText().toString());
    }

    @Test
    public void aBidBeatenByAnotherBidderIsRejectedAndTheAuctionIsLost() throws Exception {
        room = XmppAuctionRoom.start("1000.00", 2);
        AuctionRoomActivity app = join(0);
        awaitText(app, R.id.lblCurrentPrice, "$1,000.00"); // waiting for a second bidder

        XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", XmppAuctionRoom.PORT));
        other.connect();
        other.login("dummy2@" + XmppAuctionRoom.DOMAIN, "PASSWORD_PLACEHOLDER_2", "auction:1");
        awaitText(app, R.id.lblLastAuctionEvent, "Auction Begins");

        PacketCollector replies = other.createPacketCollector(new BidResponsePacketFilter());
        other.sendPacket(new BidIQ("1025"));
        assertEquals(IQ.Type.RESULT, ((IQ) replies.nextResult(5000)).getType());
        slideToBid(app); // before the app has heard of that bid: it offers 1025 too
        awaitText(app, R.id.lblLastAuctionEvent, "SORRY, The next bid must be at least 1050.");
        assertEquals("$1,025.00", ((TextView) app.findViewById(R.id.lblCurrentPrice)).getText().toString());
        // the room's user-info told the app who the other bidder is: their bid is not taken for the app's own
        ListAdapter history = ((ListView) app.findViewById(R.id.listAuctionHistory)).getAdapter();
        String lastBid = ((AuctionRoomActivity.ConversationMessage) history.getItem(history.getCount() - 2)).getMessage();
        assertTrue(lastBid, lastBid.endsWith(" Another user bid $1,025.00"));

        finishedScreenGoesHome(app, AuctionRoomUserLostFragment.TAG, R.id.btnReturnHome);
        other.disconnect();
    }

    @Test
    public void aPasswordTheRoomRefusesShowsTheRoomFailedToConnect() throws Exception {
        room = XmppAuctionRoom.start("1000.00", 1);
        Activity review = follow(shadowOf(openFirstFlashAuction()).getNextStartedActivity());
        Intent join = joinAs(review, R.id.fragment, 0);
        join.putExtra("p", "not-the-password"); // the app's own intent, with a password the room refuses
        AuctionRoomActivity app = follow(join);

        TextView status = (TextView) app.findViewById(R.id.lblLastAuctionEvent);
        assertEquals("FAILED TO CONNECT",
                waitFor(() -> status.getText().toString().startsWith("CONNECTING") ? null : status.getText().toString()));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheFlashAuctionOpensBesideTheListAndJoinsFromThere() {
        Activity flash = openFirstFlashAuction();
        assertTrue(((DualPaneLayout) flash.findViewById(R.id.dualPane)).isRightPaneVisible());
        Intent room = joinAs(flash, R.id.fragmentDetails, 2);
        assertEquals(AuctionRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("dummy3@" + XmppAuctionRoom.DOMAIN, room.getStringExtra("u"));
    }
}
