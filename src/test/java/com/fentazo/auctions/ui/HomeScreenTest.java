package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.stubserver.AuctionServer;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher activity from the manifest lists the upcoming auctions of the auction house
 * (the stand-in server). Run alone, it is the start command and prints what the first screen lists.
 */
public class HomeScreenTest extends StubServerTest {

    private ActivityController<? extends Activity> controller;

    @SuppressWarnings("unchecked")
    private Activity start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        return controller.get();
    }

    private static List<AuctionSummaryEntry> listed(ListView list) {
        List<AuctionSummaryEntry> auctions = new ArrayList<AuctionSummaryEntry>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AuctionSummaryEntry) {
                auctions.add((AuctionSummaryEntry) adapter.getItem(i));
            }
        }
        return auctions;
    }

    private static List<AuctionSummaryEntry> awaitListed(ListView list, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (listed(list).size() < count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return listed(list);
    }

    static EmptyViewLayout.EmptyViewType awaitEmptyView(Activity activity) throws InterruptedException {
        EmptyViewLayout empty = (EmptyViewLayout) activity.findViewById(R.id.emptyViewLayout);
        long end = System.currentTimeMillis() + 10000;
        while (empty.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return empty.getEmptyViewType();
    }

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

    @Test
    public void startListsTheUpcomingAuctionsAndPages() throws Exception {
        Activity home = start();
        assertTrue(home instanceof HomeActivity);
        ListView list = (ListView) home.findViewById(R.id.list);

        // the stand-in serves two auctions a page: the first page is listed ...
        List<AuctionSummaryEntry> auctions = awaitListed(list, 2);
        assertEquals(2, auctions.size());
        assertEquals("Online Only: Jewelry & Watches", auctions.get(0).getTitle());
        System.out.println("Upcoming auctions (" + server.baseUrl() + "):");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }

        // ... and the next page is appended when the screen comes back
        controller.pause().resume();
        auctions = awaitListed(list, 3);
        assertEquals(3, auctions.size());
        assertEquals("Modern & Contemporary Prints", auctions.get(2).getTitle());
    }

    @Test
    public void noUpcomingAuctionsShowsTheEmptyView() throws Exception {
        server.stop();
        server = AuctionServer.start("/src/test/resources/empty-seed.json");
        System.setProperty("fentazo.server.url", server.baseUrl());
        assertEquals(EmptyViewLayout.EmptyViewType.ZeroAuctions, awaitEmptyView(start()));
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheConnectivityError() throws Exception {
        server.stop();
        assertEquals(EmptyViewLayout.EmptyViewType.Connectivity, awaitEmptyView(start()));
        server = AuctionServer.start();
        System.setProperty("fentazo.server.url", server.baseUrl());
    }
}
