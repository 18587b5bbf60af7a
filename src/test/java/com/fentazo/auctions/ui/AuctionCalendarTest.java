/*
 * Checks the auction calendar from the drawer and the add-to-calendar button on Home. The calendar
 * list grows one page each time its screen is paused and resumed, until all five sales are shown.
 * A tap on an entry either opens its lots or shows an alert if it has no catalog. The Home button
 * starts the device calendar's editor with the sale's title and times.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.AbsListView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Drawer Calendar → the sales to come by date; "add to calendar" hands a sale to the device calendar. */
public class AuctionCalendarTest extends CatalogScreenTest {

    @Test
    public void theCalendarListsTheSalesToComeAndOpensThoseWithACatalog() throws Exception {
        // startHome leaves the calendar reachable from the drawer, and follow opens the screen
        // that the Calendar entry starts.
        CalendarActivity calendar = follow(drawer(startHome(), R.id.lblCalendar));
        awaitListed(list(calendar), AuctionSummaryEntry.class, 2);
        controller.pause().resume(); // the next page when the screen comes back
        // Each pause and resume loads one more page: two entries, then four, then all five.
        awaitListed(list(calendar), AuctionSummaryEntry.class, 4);
        controller.pause().resume();
        List<AuctionSummaryEntry> auctions = awaitListed(list(calendar), AuctionSummaryEntry.class, 5);
        assertEquals(java.util.Arrays.asList("Online Only: Jewelry & Watches", "Maritime & Americana Live", "Spring Fine Art & Antiques",
                "Modern & Contemporary Prints", "Estate Collections"),
                auctions.stream().map(AuctionSummaryEntry::getTitle).collect(Collectors.toList()));

        // tap returns null when the click starts no activity; the alert is shown instead.
        assertNull(tap(calendar, list(calendar), auctions.get(4))); // announced only: no catalog yet
        assertEquals(calendar.getString(R.string.calendar_dialog_auction_calendar_only), latestAlert());

        Intent opened = tap(calendar, list(calendar), auctions.get(2));
        assertEquals(AuctionLotsActivity.class.getName(), opened.getComponent().getClassName());
        // The sale reaches the lots screen as a parcelable extra under ARG_AUCTION.
        assertEquals("101", ((AuctionSummaryEntry) opened.getParcelableExtra(AuctionLotsActivity.ARG_AUCTION)).getId());
    }

    @Test
    public void addToCalendarStartsTheCalendarsEditorWithTheSalesTitleAndTimes() throws Exception {
        HomeActivity home = startHome();
        AbsListView list = list(home);
        awaitListed(list, AuctionSummaryEntry.class, 2);
        controller.pause().resume();
        AuctionSummaryEntry spring = awaitListed(list, AuctionSummaryEntry.class, 3).get(2);
        // Scrolls the list so that the sale has a row on screen. Rows are recycled, so the loop
        // finds the child whose position holds that same entry object.
        list.setSelection(2);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getPositionForView(list.getChildAt(i))) == spring) {
                list.getChildAt(i).findViewById(R.id.btnAddToCalendar).performClick();
            }
        }
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // The MIME type the device calendar uses for a single event item.
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Spring Fine Art & Antiques", event.getStringExtra(CalendarContract.Events.TITLE));
        long begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(spring.getStartTime().getTime(), begin);
        // The end time is the start plus six hours: 6 × 3,600,000 ms = 21,600,000 ms.
        assertEquals(begin + 6 * 3600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
