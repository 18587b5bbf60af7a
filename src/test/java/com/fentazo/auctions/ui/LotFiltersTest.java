/*
 * Robolectric tests that drive an auction's lots screen through its filters screen, the
 * jump-to-lot search box and popup, the first-time jump-to-lot hint and the empty view, then check
 * the request URLs, the lot numbers shown and the adapter in use. The filter helper opens the
 * filters screen from the lots menu, sets the sort order, the grid mode and the categories, backs
 * out twice and passes the filters' result to the lots screen with receiveResult. One test builds
 * a lot URL directly to pin down the order of its parameters and the removal of repeated statuses.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.WrapperListAdapter;

import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.LotImagesAdapter;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.TenantBuildRules;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job: filter and sort an auction's lots, and jump to a lot number. */
public class LotFiltersTest extends CatalogScreenTest {

    /** Menu → filters: picks the sort order, the image grid and the categories at these places of the chooser, then goes back. */
    private void filter(AuctionLotsActivity screen, int sortBy, int... categories) {
        shadowOf(screen).clickMenuItem(R.id.menu_filters);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        SearchFiltersActivity filters = follow(started.intent);
        Spinner sort = (Spinner) filters.findViewById(R.id.spinnerSortBy);
        // Compares each spinner entry's text with the wanted sort label and selects each match. If
        // no entry matches, the spinner keeps its current selection.
        for (int i = 0; i < sort.getCount(); i++) {
            if (filters.getString(sortBy).equals(sort.getItemAtPosition(i))) {
                sort.setSelection(i);
            }
        }
        idle();
        filters.findViewById(R.id.btnViewModeGrid).performClick();
        tap(filters, R.id.containerCategories);
        // The category positions below index into this list. A position past its end throws before
        // anything is chosen.
        List<CategorySummaryEntry> chooser = awaitListed(list(filters), CategorySummaryEntry.class, 1);
        for (int position : categories) {
            tap(filters, list(filters), chooser.get(position));
        }
        // The first back leaves the category chooser. The second finishes the filters screen,
        // which gives the result read next.
        filters.onBackPressed(); // to the filters
        idle();
        filters.onBackPressed(); // to the lots, with the filters
        // The request intent is the one recorded when the filters screen started, so the lots
        // screen matches the result to its request.
        shadowOf(screen).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    @Test
    public void filtersNarrowAndSortTheLotsInTheImageGrid() throws Exception {
        AuctionLotsActivity screen = openAuction(2); // the spring sale: paintings are lots 1 and 5, silver is lot 2
        await(LotQueryResponseEvent.class);
        filter(screen, R.string.searchfilters_sortby_lowestimate, 0, 1); // paintings and silver
        LotQueryResponseEvent filtered = await(LotQueryResponseEvent.class, 2);
        // Chooser positions 0 and 1 become the category ids 401 and 402, joined by "+". The
        // low-estimate sort becomes order_by=estimate_low with order=asc.
        assertTrue(filtered.getRequestUrl().endsWith("/v1/auction/101/lots?categories=401+402&order_by=estimate_low&order=asc"));
        // Rising low estimates, 150 then 300, put lot 5 before lot 2. Lot 1 is not loaded yet.
        assertEquals(Arrays.asList("5", "2"), lotNumbers(screen)); // estimates from 150, 300
        // The header counts every matching lot, 3 here, while only two are loaded so far.
        assertEquals("3 lots", text(lotGrid(screen).getRootView(), R.id.lots_header));
        // The grid wraps its adapter, so the test unwraps it to check that grid mode gave the
        // image adapter.
        assertTrue(((WrapperListAdapter) lotGrid(screen).getAdapter()).getWrappedAdapter() instanceof LotImagesAdapter);

        scrollToEnd(screen); // the next page keeps the filters
        await(LotQueryResponseEvent.class, 3);
        // Lot 1 is appended after the first page, so the next page keeps both the category filter
        // and the sort.
        assertEquals(Arrays.asList("5", "2", "1"), lotNumbers(screen));
    }

    @Test
    public void jumpingToALotNumberBringsTheListToThatLot() throws Exception {
        AuctionLotsActivity screen = openAuction(2);
        await(LotQueryResponseEvent.class);
        shadowOf(screen).clickMenuItem(R.id.menu_jump_to_lot); // opens the search box, and the popup above the list
        idle();
        ((SearchView) screen.findViewById(R.id.menu_search)).setQuery("4", false);
        idle();
        // The popup is the label's grandparent, and the whole popup takes the click.
        View popup = (View) screen.findViewById(R.id.view_jumptolot_textview).getParent().getParent();
        assertEquals("Jump to lot 4", text(popup, R.id.view_jumptolot_textview));
        popup.performClick();
        await(LotQueryResponseEvent.class, 1); // where lot 4 stands in the list
        GridView grid = lotGrid(screen);
        // The selection records where the screen put lot 4 before that part of the list has
        // loaded.
        int lot4 = grid.getSelectedItemPosition();
        settle(grid); // the list comes to rest there and loads what it shows
        await(LotQueryResponseEvent.class, 2);
        idle();
        // Once the rows at the selection are loaded, the entry there must be lot 4.
        assertEquals("4", ((AuctionLotSummaryEntry) grid.getItemAtPosition(lot4)).getLotNumber());
    }

    @Test
    public void aBuildWithoutJumpToLotLeavesItOutOfTheLotsMenu() throws Exception {
        // The rules are set before the screen opens, and they switch jump-to-lot off.
        useRules(new TenantBuildRules() {
            @Override
            public boolean isJumpToLotEnabled() {
                return false;
            }
        });
        AuctionLotsActivity screen = openAuction(2);
        assertFalse(screen.getToolbar().getMenu().findItem(R.id.menu_jump_to_lot).isVisible());
    }

    /** Home → drawer → auction results → a past auction, whose lots open with the jump-to-lot hint the first time. */
    private Intent openPastAuction() {
        PastAuctionsActivity past = follow(drawer(startHome(), R.id.lblAuctionResults));
        CatalogTwoPaneActivity lots = follow(tap(past, list(past), awaitListed(list(past), AuctionSummaryEntry.class, 1).get(0)));
        // Gives the activity the two-pane screen started next, or null when it started none.
        return shadowOf(lots).getNextStartedActivity();
    }

    @Test
    public void theJumpToLotHintShowsOnceAndATapDismissesIt() throws Exception {
        Intent hint = openPastAuction();
        assertEquals(OverlayActivity.class.getName(), hint.getComponent().getClassName());
        OverlayActivity overlay = follow(hint);
        overlay.findViewById(R.id.container).performClick();
        assertTrue(overlay.isFinishing());

        // On the second visit nothing is started, so the hint appears only once.
        assertNull(openPastAuction());
    }

    @Test
    public void aFilterThatMatchesNoLotShowsTheEmptyView() throws Exception {
        AuctionLotsActivity screen = openAuction(0); // jewelry and watches: no paintings
        await(LotQueryResponseEvent.class);
        filter(screen, R.string.searchfilters_sortby_lotnum, 0);
        await(LotQueryResponseEvent.class, 2);
        idle();
        assertEquals(Collections.emptyList(), lotNumbers(screen));
        assertEquals(View.VISIBLE, lotsEmptyView(screen).getVisibility());
        // Zero matching lots selects the ZeroLot kind of empty view.
        assertEquals(EmptyViewLayout.EmptyViewType.ZeroLot, lotsEmptyView(screen).getEmptyViewType());
    }

    @Test
    public void theLotUrlKeepsTheOrderFieldsTogetherAndEachStatusOnce() {
        String url = new AuctionsApiUrlParamBuilder("http://host/v1/auction/102/lots?q=ring")
                .orderBy(OrderByField.TIME_LEFT, OrderValue.ASC)
                .setStatus(StatusField.ACTIVE).setStatus(StatusField.SOLD).setStatus(StatusField.ACTIVE)
                .setPageSize(40)
                .build();
        // The output order is not the call order: n=40 comes before the order fields although it
        // was set last. TIME_LEFT expands to two fields, extended_end_time+lot_number, and
        // order=asc follows them. Setting ACTIVE twice gives status=active+sold, so repeats are
        // dropped and first-seen order is kept.
        assertEquals("http://host/v1/auction/102/lots?q=ring&n=40"
                + "&order_by=extended_end_time+lot_number&order=asc&status=active+sold", url);
    }
}
