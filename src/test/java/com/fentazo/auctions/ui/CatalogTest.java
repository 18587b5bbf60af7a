package com.fentazo.auctions.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.headerlistview.FakeHeaderGridView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reaches an auction's catalog from the start as a user does, and reads what its screens show. */
public abstract class CatalogTest extends StubServerTest {

    private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

    /** Starts a screen with the intent that started it; it stops at the end of the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    @After
    public void stopScreens() {
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop(); // they leave the event bus
        }
    }

    /** The start screen, once it lists this many upcoming auctions. */
    protected HomeActivity home(int auctions) throws InterruptedException {
        HomeActivity home = start(HomeActivity.class, null);
        ListView list = (ListView) home.findViewById(R.id.list);
        long end = System.currentTimeMillis() + 10000;
        while (!(list.getAdapter().getCount() > auctions - 1
                && list.getAdapter().getItem(auctions - 1) instanceof AuctionSummaryEntry)
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return home;
    }

    /** Runs the main looper until the list holds some items. */
    protected static void awaitItems(AbsListView list) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (list.getCount() == 0 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Taps the auction at this position of Home's list and opens the screen that starts. */
    protected AuctionLotsActivity tapAuction(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.list)).performItemClick(null, position, 0);
        return start(AuctionLotsActivity.class, shadowOf(home).getNextStartedActivity());
    }

    protected AuctionLotsActivity openAuction(int position) throws InterruptedException {
        return tapAuction(home(position + 1), position);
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
