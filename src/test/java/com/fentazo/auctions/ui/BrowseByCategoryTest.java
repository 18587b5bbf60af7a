/*
 * Opens Browse from the Home drawer, waits for the categories to be listed and taps one to reach
 * its lots in CatalogTwoPaneActivity. A second test points the app at no server, then at a server
 * seeded with no data, and reads the empty view type each case shows.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;

import com.fentazo.auctions.R;
import com.fentazo.auctions.stubserver.AuctionServer;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import org.junit.Test;

import java.util.List;

/** Drawer Browse → the categories → a category's upcoming lots. */
public class BrowseByCategoryTest extends CatalogScreenTest {

    @Test
    public void aCategoryListsTheUpcomingLotsInIt() throws Exception {
        BrowseActivity browse = follow(drawer(startHome(), R.id.lblBrowse));
        // awaitListed returns once at least seven categories are listed; the next line pins the
        // count to exactly seven.
        List<CategorySummaryEntry> categories = awaitListed(list(browse), CategorySummaryEntry.class, 7);
        assertEquals(7, categories.size());
        // Place 4 in the listed order holds Prints.
        CategorySummaryEntry prints = categories.get(4);
        assertEquals("Prints", prints.getName());

        CatalogTwoPaneActivity catalog = follow(tap(browse, list(browse), prints));
        assertEquals("Prints", catalog.getSupportActionBar().getTitle());
        List<AuctionLotSummaryEntry> lots = awaitListed(list(catalog), AuctionLotSummaryEntry.class, 2);
        assertEquals(2, lots.size());
        assertEquals("Harbor at Dusk, screenprint", lots.get(0).getTitle());
        assertEquals("Untitled (Blue), lithograph", lots.get(1).getTitle());
    }

    @Test
    public void noCategoriesAndAFailedRequestShowTheirViews() throws Exception {
        // Stopping the server before Browse opens makes the category request fail, which shows the
        // Connectivity empty view.
        server.stop();
        BrowseActivity browse = follow(drawer(startHome(), R.id.lblBrowse));
        assertEquals(EmptyViewLayout.EmptyViewType.Connectivity, awaitEmptyView(browse));

        server = AuctionServer.start("/src/test/resources/empty-seed.json");
        // The app reads its server address from this property, so the next screens talk to the
        // server seeded with no data.
        System.setProperty("fentazo.server.url", server.baseUrl());
        browse = follow(drawer(startHome(), R.id.lblBrowse));
        assertEquals(EmptyViewLayout.EmptyViewType.NoCategories, awaitEmptyView(browse));
        server.stop();
        // The seeded-empty server is stopped and the usual one started again for the tests that
        // follow.
        startServer();
    }
}
