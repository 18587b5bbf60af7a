/*
 * Searches lots from an auction, from a browsed category and from each watched-lots tab. Every
 * search must land on CatalogResultsActivity, and the titles it lists are compared in order. The
 * @After clears the sign-in that AuthController and the sticky EventBus events keep between tests.
 * Further tests check that filters on the results page until the last page and then stop, and that
 * no match or a stopped server each shows its own empty view.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.AuthController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/** The search box of a catalog or of the watched lots → CatalogResultsActivity, in each scope it searches. */
public class LotSearchTest extends CatalogScreenTest {

    @After
    public void signOut() {
        // The singleton's tokens and the default bus's sticky events outlive the test; without
        // clearing them a later test would start signed in.
        AuthController.getInstance().clearTokens();
        EventBus.getDefault().removeAllStickyEvents(); // the signed-in profile
    }

    private List<String> resultsOf(Intent search, int count) throws Exception {
        assertEquals(CatalogResultsActivity.class.getName(), search.getComponent().getClassName());
        // Follows the search into the results screen, waits for count entries and returns their
        // titles in list order.
        return titles(awaitListed(list(follow(search)), AuctionLotSummaryEntry.class, count));
    }

    private CatalogTwoPaneActivity browsePaintings() throws Exception {
        BrowseActivity browse = follow(drawer(startHome(), R.id.lblBrowse));
        // The first category in Browse is paintings; tapping it opens that category's lots.
        CategorySummaryEntry paintings = awaitListed(list(browse), CategorySummaryEntry.class, 1).get(0);
        return follow(tap(browse, list(browse), paintings));
    }

    @Test
    public void anAuctionSearchesItsLotsAndABrowsedCategoryTheUpcomingLots() throws Exception {
        AuctionLotsActivity auction = openAuction(2);
        assertEquals(Arrays.asList("Harbor Landscape, oil on canvas"), resultsOf(search(auction, "harbor"), 1));
        assertEquals("1 results for \"harbor\"", text(controller.get(), R.id.lots_header));

        assertEquals(Arrays.asList("Harbor Landscape, oil on canvas", "Harbor at Dusk, screenprint"),
                resultsOf(search(browsePaintings(), "HARBOR"), 2));
    }

    @Test
    public void theWatchedLotsSearchTheWatchListOfTheirTab() throws Exception {
        signInFromHome("jane@example.com", "secret123");

        WatchedLotsActivity watched = follow(drawer(startHome(), R.id.lblWatchedLots));
        assertEquals(Arrays.asList("Stainless Steel Automatic Wristwatch", "Harbor Landscape, oil on canvas"),
                resultsOf(search(watched, "a"), 2));

        showTab(watched, 1); // past
        // Tab 1 is past, where the same query finds only the ended lot.
        assertEquals(Arrays.asList("Walnut Tall Case Clock"), resultsOf(search(watched, "a"), 1));
    }

    @Test
    public void filtersOnTheResultsSearchTheChosenCategoriesOfTheSearchedSalesUntilTheLastPage() throws Exception {
        CatalogResultsActivity results = follow(search(browsePaintings(), "a"));
        awaitListed(list(results), AuctionLotSummaryEntry.class, 2);

        results.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filters));
        Intent filtersIntent = shadowOf(results).getNextStartedActivity();
        SearchFiltersActivity filters = follow(filtersIntent);
        tap(filters, R.id.containerCategories);
        // Seven categories are awaited; Jewelry and Decorative Arts sit at places 2 and 5.
        List<CategorySummaryEntry> categories = awaitListed(list(filters), CategorySummaryEntry.class, 7);
        tap(filters, list(filters), categories.get(2)); // Jewelry
        tap(filters, list(filters), categories.get(5)); // Decorative Arts
        filters.onBackPressed();
        filters.onBackPressed();
        shadowOf(results).receiveResult(filtersIntent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());

        // the first page, then the rest once the user scrolls; upcoming sales only, as the search was
        assertEquals(2, awaitListed(list(results), AuctionLotSummaryEntry.class, 2).size());
        // A drag scrolls the list so it asks for the next page of results.
        drag(list(results));
        assertEquals(Arrays.asList("Diamond Solitaire Ring, 1.02 ct", "Art Deco Sapphire Brooch",
                "Bronze Desk Lamp with Leaded Glass Shade"), titles(awaitListed(list(results), AuctionLotSummaryEntry.class, 3)));
        // After the last page a further drag must send no query, so the count of
        // LotQueryResponseEvent stays the same.
        int pages = count(LotQueryResponseEvent.class);
        drag(list(results));
        assertEquals(pages, count(LotQueryResponseEvent.class));
    }

    @Test
    public void aSearchWithoutMatchesOrWithoutTheServerShowsWhy() throws Exception {
        AuctionLotsActivity auction = openAuction(0);
        assertEquals(EmptyViewLayout.EmptyViewType.EmptySearch, awaitEmptyView(follow(search(auction, "zeppelin"))));

        // With the stub server stopped, the search fails and shows the Unknown empty view rather
        // than EmptySearch.
        server.stop();
        assertEquals(EmptyViewLayout.EmptyViewType.Unknown, awaitEmptyView(follow(search(auction, "watch"))));
        // Restarted so later tests have the server again.
        startServer();
    }
}
