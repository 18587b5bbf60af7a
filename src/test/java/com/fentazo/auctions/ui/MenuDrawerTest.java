/*
 * Checks HomeActivity's navigation drawer. The home button must open it, and each item must start
 * its screen. Signed out, items that need an account start nothing and show a dialog instead. That
 * dialog's positive button starts AuthActivity, which is asked to return to the caller.
 * assertStarts reads the intent the drawer helper returns for an item.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

public class MenuDrawerTest extends StubServerTest {

    /**
     * Must be set by the test before assertStarts uses it.
     */
    private HomeActivity home;

    private void assertStarts(Class<?> screen, int itemId) {
        assertEquals(screen.getName(), drawer(home, itemId).getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensAndItsItemsStartTheirScreens() {
        home = startHome();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.root_drawer);
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // 60 frames of 16 ms, about a second of slide; computeScroll moves the drawer's scroller
        // on each frame because nothing draws the screen in the test.
        for (int frame = 0; frame < 60; frame++) { // the slide runs frame by frame as the screen draws
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        assertStarts(FlashAuctionsActivity.class, R.id.lblFlashAuctions);
        assertStarts(PastAuctionsActivity.class, R.id.lblAuctionResults);
        assertStarts(CalendarActivity.class, R.id.lblCalendar);
        assertStarts(BrowseActivity.class, R.id.lblBrowse);
        // Several items start WebViewActivity; only the target class is checked here.
        assertStarts(WebViewActivity.class, R.id.lblDepartments);
        assertStarts(AuthActivity.class, R.id.lblLogin);
        assertStarts(SellProcessActivity.class, R.id.lblSell);
        assertStarts(WebViewActivity.class, R.id.lblAboutUs);
        assertStarts(WebViewActivity.class, R.id.lblTerms);
        assertStarts(WebViewActivity.class, R.id.lblHelp);
    }

    @Test
    public void signedOutTheLoginOnlyItemsAskToSignIn() {
        home = startHome();
        for (int itemId : new int[] {R.id.lblWatchedLots, R.id.lblWatchedArtists, R.id.lblMyBids, R.id.lblMyPastBids}) {
            // A null from drawer means the item started no activity.
            assertEquals(null, drawer(home, itemId));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle lets the button's click be handled before the started activity is read.
            idle();
            Intent signIn = shadowOf(home).getNextStartedActivity();
            assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
            // The default false makes a missing extra fail the check.
            assertTrue(signIn.getBooleanExtra(AuthActivity.ARG_RETURN_TO_CALLER, false));
        }
    }
}
