package com.fentazo.auctions.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Goes through the catalog screens as a user does: the start screen, the drawer, list items and the search box,
 * following each started intent into the next screen.
 */
public abstract class CatalogScreenTest extends StubServerTest {

    protected ActivityController<? extends Activity> controller;

    protected HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps a drawer item and returns the intent it started. */
    protected static Intent drawer(Activity activity, int itemId) {
        activity.findViewById(itemId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen of the intent as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        return (T) controller.get();
    }

    /** Taps the list row that shows this item and returns the intent it started. */
    protected static Intent tap(Activity activity, AbsListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i) && list.getAdapter().getItem(i) == item) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types a query into the screen's search box and submits it; returns the intent it started. */
    protected static Intent search(ItemReviewBaseActivity activity, String query) {
        activity.mSearchView.setQuery(query, true);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The items of this type in the list (header rows left out), once at least count are there. */
    protected static <T> List<T> awaitListed(AbsListView list, Class<T> type, int count) throws InterruptedException {
        List<T> items = new ArrayList<T>();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the list lay out and ask for the next page
            items.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.isEnabled(i) ? adapter.getItem(i) : null; // header rows hold no item
                boolean placeholder = item instanceof AuctionLotSummaryEntry && ((AuctionLotSummaryEntry) item).isFake();
                if (type.isInstance(item) && !placeholder && !items.contains(item)) {
                    items.add(type.cast(item));
                }
            }
            Thread.sleep(20);
        } while (items.size() < count && System.currentTimeMillis() < end);
        return items;
    }

    /** Drags the list up by a finger's stroke, as a user scrolls; the list asks for lots it lacks once it rests. */
    protected static void drag(AbsListView list) {
        long now = SystemClock.uptimeMillis();
        int y = list.getChildAt(list.getChildCount() - 1).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, 10, y - 20 * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, y - 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    protected static AbsListView list(Activity activity) {
        return (AbsListView) activity.findViewById(R.id.list);
    }
}
