package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.stubserver.AuctionServer;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import org.junit.Test;

import java.util.List;

/**
 * The app's start: the launcher activity from the manifest lists the upcoming auctions of the auction house
 * (the stand-in server). Run alone, it is the start command and prints what the first screen lists.
 */
public class HomeScreenTest extends CatalogScreenTest {

    @Test
    public void startListsTheUpcomingAuctionsAndPages() throws Exception {
        Activity home = startHome();
        assertTrue(home instanceof HomeActivity);
        ListView list = (ListView) home.findViewById(R.id.list);

        // the stand-in serves two auctions a page: the first page is listed ...
        List<AuctionSummaryEntry> auctions = awaitListed(list, AuctionSummaryEntry.class, 2);
        assertEquals(2, auctions.size());
        assertEquals("Online Only: Jewelry & Watches", auctions.get(0).getTitle());
        System.out.println("Upcoming auctions (" + server.baseUrl() + "):");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }

        // ... and the next page is appended when the screen comes back
        controller.pause().resume();
        auctions = awaitListed(list, AuctionSummaryEntry.class, 4);
        assertEquals(4, auctions.size());
        assertEquals("Modern & Contemporary Prints", auctions.get(3).getTitle());
    }

    @Test
    public void noUpcomingAuctionsShowsTheEmptyView() throws Exception {
        server.stop();
        // A server seeded with no auctions.
        server = AuctionServer.start("/src/test/resources/empty-seed.json");
        // The new server may listen at another address; the app reads it from this property.
        System.setProperty("fentazo.server.url", server.baseUrl());
        assertEquals(EmptyViewLayout.EmptyViewType.ZeroAuctions, awaitEmptyView(startHome()));
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheConnectivityError() throws Exception {
        server.stop();
        assertEquals(EmptyViewLayout.EmptyViewType.Connectivity, awaitEmptyView(startHome()));
        // Starts the class's server again, so what runs after this test has one to reach.
        startServer();
    }
}
