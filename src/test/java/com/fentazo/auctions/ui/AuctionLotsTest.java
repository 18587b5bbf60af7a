/*
 * Drives the auction screen against the local server through the helpers of CatalogScreenTest:
 * openAuction taps a Home row and follows the intent it starts, await waits for an event of the
 * named type, and each test then reads the header fragment, the lot grid and the intents that taps
 * start. One test pages the lots by scrolling the grid, one runs in a tablet configuration, one
 * checks the contact actions of a declined registration, and one stops the server to reach the
 * error view.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: view an auction, its info and its lots, from Home, on a phone and on a tablet. */
public class AuctionLotsTest extends CatalogScreenTest {

    @Test
    public void anAuctionShowsItsInfoAndPagesThroughItsLotsToTheEnd() throws Exception {
        // Position 0 is below the paging threshold of openAuction, so Home is not paused and
        // resumed for a second page.
        AuctionLotsActivity screen = openAuction(0); // the timed jewelry sale: 3 lots, the stand-in sends 2 a page
        // Both the auction info and the first page of lots must have come before the header and
        // the grid are read.
        await(AuctionResponseEvent.class);
        await(LotQueryResponseEvent.class);
        View info = screen.findViewById(R.id.fragment_header);
        assertEquals("Online Only: Jewelry & Watches", text(info, R.id.lblTitle));
        // Only the lot count at the start of the date line is checked; the rest of the line is
        // left open.
        assertTrue(text(info, R.id.lblEventDate).startsWith("3 lots | "));
        // The time left is read from its own view, found on the screen rather than inside the
        // header.
        assertEquals("1d 23h left", text(screen.findViewById(R.id.timeLeftView), R.id.lblText));
        assertEquals("Wristwatches, rings and brooches. Lots close at the end of the sale.", text(info, R.id.lblDescription));
        assertEquals("By appointment.", text(info, R.id.lblViewingInfo));
        assertEquals(Arrays.asList("1", "2"), lotNumbers(screen));

        // scrollToEnd selects the last grid position and then reports the scroll as idle, which is
        // when the grid asks for the lots it lacks.
        scrollToEnd(screen);
        // The 1 skips the response already seen, so this waits for the second page.
        await(LotQueryResponseEvent.class, 1);
        assertEquals(Arrays.asList("1", "2", "3"), lotNumbers(screen));

        scrollToEnd(screen); // all is there: no more requests
        // Still two responses in the event log: the second scroll to the end brought no further
        // page.
        assertEquals(2, count(LotQueryResponseEvent.class));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void onATabletTheInfoTheLotsAndTheFirstLotShowSideBySide() throws Exception {
        // Signing in first lets the header show this account's registration for the sale.
        BaseApplication.getAppInstance().getUserController().loginByEmail("jane@example.com", "secret123");
        await(LoginSuccessEvent.class); // jane is approved to bid in the spring sale
        // Position 2 is past 1, so openAuction waits for two rows and pauses and resumes Home to
        // get the next page.
        AuctionLotsActivity screen = openAuction(2);
        // On the tablet layout the picked lot's details load into the right pane; idle then lets
        // the posted work run before the views are read.
        await(LotDetailsResponseEvent.class);
        idle();
        View info = screen.findViewById(R.id.fragment_header);
        assertEquals("Spring Fine Art & Antiques", text(info, R.id.lblTitle));
        assertEquals(Arrays.asList("1", "2"), lotNumbers(screen));
        // the first lot is picked and its details fill the right pane (it slides in only if the panes were laid out
        // before the lots came: setup() may take the server's answer first, so that is not checked)
        assertEquals("Harbor Landscape, oil on canvas", text(screen.findViewById(R.id.fragmentDetails), R.id.lblTitle));
        // the registration, with the terms a tap away
        assertEquals("Approved Your paddle number is 1101", text(info, R.id.lblStatusMessage));
        // The tap starts a WebViewActivity, and its ARG_PAGE extra names the page it shows.
        info.findViewById(R.id.lblTermsApprovedState).performClick();
        assertEquals("terms-and-conditions-root",
                shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.ARG_PAGE));
    }

    @Test
    public void aBidderWhoseRegistrationWasDeclinedIsOfferedToContactTheHouse() throws Exception {
        // This account's registration for the spring sale was declined.
        BaseApplication.getAppInstance().getUserController().loginByEmail("carol@example.com", "bidder789");
        await(LoginSuccessEvent.class);
        AuctionLotsActivity screen = openAuction(2);
        await(AuctionResponseEvent.class);
        idle();
        View info = screen.findViewById(R.id.fragment_header);
        assertEquals("Declined", text(info, R.id.lblStatusMessage));

        // The contact button starts an activity whose data is the app_contact_us string.
        info.findViewById(R.id.btnContactUs).performClick();
        assertEquals(screen.getString(R.string.app_contact_us), shadowOf(screen).getNextStartedActivity().getDataString());
        // The email button starts a wrapper intent; the ACTION_SEND intent with the address sits
        // in its EXTRA_INTENT extra.
        info.findViewById(R.id.btnContactUsEmail).performClick();
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@auctions-host.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aLotQueryThatFailsShowsTheErrorViewWhichTriesAgain() throws Exception {
        HomeActivity home = startHome();
        // Home must list an auction while the server still answers, so the row can be tapped once
        // it is stopped.
        AuctionSummaryEntry first = awaitListed(list(home), AuctionSummaryEntry.class, 1).get(0);
        // With the server stopped, the lot query of the opened auction fails and posts
        // LotQueryErrorEvent.
        server.stop();
        try {
            AuctionLotsActivity screen = follow(tap(home, list(home), first));
            await(LotQueryErrorEvent.class);
            idle();
            EmptyViewLayout empty = lotsEmptyView(screen);
            assertEquals(View.VISIBLE, empty.getVisibility());
            // The grid is hidden while the error view shows.
            assertEquals(View.GONE, lotGrid(screen).getVisibility());
            empty.findViewById(R.id.btnAction).performClick(); // tries again
            // The retry sends a new query, and it fails again: the 1 waits past the first error.
            await(LotQueryErrorEvent.class, 1);
        } finally {
            // Restarting in finally leaves a running server for the tests that follow, even when
            // an assertion fails.
            startServer();
        }
    }
}
