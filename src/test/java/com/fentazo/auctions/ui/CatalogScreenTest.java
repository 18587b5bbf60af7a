package com.fentazo.auctions.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.headerlistview.FakeHeaderGridView;
import com.fentazo.auctions.util.DefaultBuildRules;

import org.junit.After;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Goes through the catalog screens as a user does: the start screen, the drawer, list items and the search box,
 * following each started intent into the next screen, and reads what they show.
 */
public abstract class CatalogScreenTest extends StubServerTest {

    /** Builds as a house with these rules does; the default rules come back after each test. */
    protected static void useRules(DefaultBuildRules rules) throws Exception {
        Field instance = DefaultBuildRules.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, rules);
    }

    @After
    public void defaultRules() throws Exception {
        useRules(null);
    }

    /** Home, once it lists the auction at this place, then a tap on it: the screen that starts. */
    protected <T extends Activity> T openAuction(int position) {
        HomeActivity home = startHome();
        if (position > 1) { // on the next page, which comes when the screen comes back
            awaitListed(list(home), AuctionSummaryEntry.class, 2);
            controller.pause().resume();
        }
        return follow(tap(home, list(home), awaitListed(list(home), AuctionSummaryEntry.class, position + 1).get(position)));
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

    /** The items of this type in the list (header rows and lots still to be loaded left out), once at least count are there. */
    protected static <T> List<T> awaitListed(AbsListView list, Class<T> type, int count) {
        List<T> items = new ArrayList<T>();
        waitFor(() -> {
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
            return items.size() >= count;
        });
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

    /** Scrolls the lot list to its end, as a fling that comes to rest there. */
    protected static void scrollToEnd(FragmentActivity screen) {
        GridView grid = lotGrid(screen);
        grid.setSelection(grid.getCount() - 1);
        settle(grid);
    }

    /** Lets the list lay out and tells it that the scroll has come to rest. */
    protected static void settle(GridView grid) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((FakeHeaderGridView) grid).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected static AbsListView list(Activity activity) {
        return (AbsListView) activity.findViewById(R.id.list);
    }

    protected static GridView lotGrid(FragmentActivity screen) {
        return (GridView) lotList(screen).findViewById(R.id.list);
    }

    protected static EmptyViewLayout lotsEmptyView(FragmentActivity screen) {
        return (EmptyViewLayout) lotList(screen).findViewById(R.id.emptyViewLayout);
    }

    private static View lotList(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery).getView();
    }

    /** The numbers of the lots the list holds, in its order (places still to be loaded left out). */
    protected static List<String> lotNumbers(FragmentActivity screen) {
        idle();
        GridView grid = lotGrid(screen);
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof AuctionLotSummaryEntry && !((AuctionLotSummaryEntry) item).isFake()) {
                numbers.add(((AuctionLotSummaryEntry) item).getLotNumber());
            }
        }
        return numbers;
    }

    static EmptyViewLayout.EmptyViewType awaitEmptyView(Activity activity) {
        EmptyViewLayout empty = (EmptyViewLayout) activity.findViewById(R.id.emptyViewLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        return empty.getEmptyViewType();
    }

    /** The texts a row shows, in their order. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString().trim() : "";
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    line.append(line.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return line.toString();
    }

    /** Taps the lot at this place in the list and returns its details screen once they have come. */
    protected ItemReviewSinglePaneActivity openLot(Activity lots, AbsListView list, int position) {
        int loaded = count(LotDetailsResponseEvent.class);
        // the list may load again (a refreshed profile) between the wait and the tap: then the tap goes again
        ItemReviewSinglePaneActivity details = follow(waitFor(() -> {
            Intent started = tap(lots, list, awaitListed(list, AuctionLotSummaryEntry.class, position + 1).get(position));
            return started != null && started.getComponent().getClassName().equals(ItemReviewSinglePaneActivity.class.getName())
                    ? started : null;
        }));
        await(LotDetailsResponseEvent.class, loaded);
        idle();
        return details;
    }

    protected static List<String> titles(List<AuctionLotSummaryEntry> lots) {
        return lots.stream().map(AuctionLotSummaryEntry::getTitle).collect(Collectors.toList());
    }

    /** Taps the tab at this place of the screen's sliding tabs; the pager slides to it frame by frame. */
    protected static void showTab(Activity screen, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.slidingTabs)).getChildAt(0)).getChildAt(position).performClick();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** How many events of this type have been posted. */
    protected int count(Class<?> type) {
        int count = 0;
        synchronized (events) {
            for (Object e : events) {
                count += type.isInstance(e) ? 1 : 0;
            }
        }
        return count;
    }
}
