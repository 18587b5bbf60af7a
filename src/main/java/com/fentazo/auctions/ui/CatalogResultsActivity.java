/*
 * Search results screen for lots. It reads an optional auction and a search area from the intent,
 * turns the search query into a lot query URL, and loads that URL into the LotQueryFragment in the
 * fragmentLotQuery container. On tablets a CatalogResultsTabletPresenter may take over; when none
 * is returned, the activity drives a DualPaneLayout itself, and each search goes either to the
 * presenter or to setSearch. New queries arrive through onNewIntent, and filter results rebuild
 * the URL from the same search area plus the chosen categories and sort order.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.ui.widget.DualPaneLayout;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.CatalogResultsTabletPresenter;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.SearchFilterParameters;

import java.util.ArrayList;

public class CatalogResultsActivity extends AuctionLotsActivity {

    public static final String TAG = CatalogResultsActivity.class.getSimpleName();

    public static final String ARG_SEARCH_IN = TAG + ".searchIn";
    public static final String ARG_SEARCH_QUERY = TAG + ".searchQuery";
    /**
     * Search area codes read from ARG_SEARCH_IN. The watched variants use the same base URLs as
     * their plain counterparts and add a watched filter.
     */
    public static final int SEARCH_IN_UPCOMING = 0;
    public static final int SEARCH_IN_PAST = 1;
    public static final int SEARCH_IN_PAST_WATCHED = 2;
    public static final int SEARCH_IN_UPCOMING_WATCHED = 3;

    /**
     * Filled from the launching intent in init and read by getSearchAreaUrl. When it is null, the
     * search runs over an area instead of a single auction.
     */
    private AuctionSummaryEntry mAuction;

    private String mLastSearchString;
    /**
     * -1 matches no area code, so without extras the search covers all lots. When extras exist but
     * lack the key, Bundle.getInt yields 0, which is SEARCH_IN_UPCOMING.
     */
    private int mSearchArea = -1;
    /**
     * Set only on tablets that have no presenter. It stays null otherwise, which turns the pane
     * methods into no-ops.
     */
    private DualPaneLayout mDualPane;

    private boolean mIsTablet;


    @Override
    protected int getContentView() {
        return R.layout.activity_lot_results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void init(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mAuction = args.getParcelable(ARG_AUCTION);
            mSearchArea = args.getInt(ARG_SEARCH_IN);
        }
        setTitle(R.string.activity_title_search);

        mIsTablet = getResources().getBoolean(R.bool.isTablet);

        if (mIsTablet) {
            // The presenter may come back null, in which case this activity finds and wires the
            // dual pane layout itself.
            mAuctionLotsActivityPresenter = CatalogResultsTabletPresenter.instantiate(this);

            if (mAuctionLotsActivityPresenter == null) {
                mDualPane = (DualPaneLayout) findViewById(R.id.multiPane);
    
                mDualPane.setListener(new DualPaneLayout.OnRightPaneStateChangedListener() {
                    @Override
                    public void onRightPaneStateChanged(int pageVisibility) {
                        // When the right pane reports visibility 0, the search title is restored
                        // and the subtitle cleared. Every state change rebuilds the options menu.
                        if (pageVisibility == 0) {
                            CatalogResultsActivity.this.setTitle(R.string.activity_title_search);
                            CatalogResultsActivity.this.getSupportActionBar().setSubtitle(null);
                        }
                        invalidateOptionsMenu();
                    }
                });
            }
        }

        mLastSearchString = getSearchQueryFromIntent(getIntent());
        if (mLastSearchString != null) {

            // A presenter implementing IAuctionSearchResults receives the query; otherwise the
            // activity builds the query URL itself.
            if (mAuctionLotsActivityPresenter != null && mAuctionLotsActivityPresenter instanceof CatalogResultsTabletPresenter.IAuctionSearchResults) { // this is tablet
                ((CatalogResultsTabletPresenter.IAuctionSearchResults) mAuctionLotsActivityPresenter).setSearch(mLastSearchString);
            } else {
                setSearch(mLastSearchString);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike init, this sets the title to the query text itself.
        mLastSearchString = getSearchQueryFromIntent(intent);
        setTitle(mLastSearchString);

        if (mAuctionLotsActivityPresenter != null && mAuctionLotsActivityPresenter instanceof CatalogResultsTabletPresenter.IAuctionSearchResults) { // this is tablet
            ((CatalogResultsTabletPresenter.IAuctionSearchResults) mAuctionLotsActivityPresenter).setSearch(mLastSearchString);
        } else {
            setSearch(mLastSearchString);
        }
    }

    @Override
    public void trackView() {
        // Reports this screen to analytics under the search results screen name.
        AnalyticsUtils.getInstance().trackView("SearchResultsScreen");
    }

    private String getSearchQueryFromIntent(Intent intent) {
        return intent.getStringExtra(ARG_SEARCH_QUERY);
    }


    /** The lots the search runs in: the auction's, or those of its area. */
    private String getSearchAreaUrl() {
        // An auction takes priority over the search area. Unset or unknown area codes fall through
        // to the URL for all lots.
        if (mAuction != null) {
            return mAuction.getLotUrl();

        } else if (mSearchArea == SEARCH_IN_PAST || mSearchArea == SEARCH_IN_PAST_WATCHED) {
            return AuctionsApiURLs.getPastLotsURL();

        } else if (mSearchArea == SEARCH_IN_UPCOMING || mSearchArea == SEARCH_IN_UPCOMING_WATCHED) {
            return AuctionsApiURLs.getUpcomingLotsURL();

        } else {
            // default to all lots
            return AuctionsApiURLs.getLotsURL();
        }
    }

    private void setSearch(String query) {
        mLastSearchString = query;
        String url = getSearchAreaUrl();

        AuctionsApiUrlParamBuilder apiUrlParams = new AuctionsApiUrlParamBuilder(url);
        apiUrlParams.setSearchQuery(query);
        // Lot number ascending is always added first. Watched areas then add the watched filter
        // and an auction-date order; other areas add a descending relevance order when the build
        // rule allows it.
        apiUrlParams.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
        if (mSearchArea == SEARCH_IN_PAST_WATCHED || mSearchArea == SEARCH_IN_UPCOMING_WATCHED) {
            apiUrlParams.setWatched(BooleanQueryValue.ALWAYS_TRUE).orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC);

        } else if (DefaultBuildRules.getInstance().isUsingRelevanceSearchOrderParameter()) {
            apiUrlParams.orderBy(OrderByField.RELEVANCE, OrderValue.DESC);
        }
        url = apiUrlParams.build();

        FragmentManager fm = getSupportFragmentManager();
        LotQueryFragment fragment = (LotQueryFragment) fm.findFragmentById(R.id.fragmentLotQuery);
        // The first search creates the fragment with mode 2 and the search terms before adding it.
        // Later searches only swap the base URL on the existing fragment.
        if (fragment == null) {
            fragment = LotQueryFragment.createInstance(url, 2, true);
            fragment.setSearchTerms(mLastSearchString, false);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragmentLotQuery, fragment);
            ft.commit();
        } else {
            fragment.setBaseUrl(url, mLastSearchString, false);
        }
    }


    @Override
    protected LotQueryFragment getLotQueryFragment() {
        return (LotQueryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
    }


    /**
     * Typing in the search view triggers nothing on this screen.
     */
    @Override
    protected void onSearchViewQueryTextChange(boolean empty, String newText) {
    }

    @Override
    protected boolean isMultiPane() {
        // Read from a resource boolean, so resource qualifiers decide whether the layout is
        // multi-pane.
        return getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        // False whenever no dual pane was set up, so callers see the pane as hidden on phones and
        // on presenter-driven tablets.
        return mDualPane != null && mDualPane.isRightPaneVisible();
    }

    @Override
    protected void showDetailsPane() {
        if (mDualPane != null) {
            mDualPane.showRight();
        }
    }

    @Override
    protected void hideDetailsPane() {
        if (mDualPane != null) {
            mDualPane.hideRight();
        }
    }

    @Override
    protected void navigateUp() {
        // Up behaves like Back on this screen instead of navigating to a parent activity.
        onBackPressed();
    }

    @Override
    protected void onSearchFiltersApplied(SearchFilterParameters searchFilterParameters) {
        LotQueryFragment lotQueryFragment = getLotQueryFragment();

        // 1. Set View Mode
        if (searchFilterParameters.isViewModeList()) {
            // List view selects mode 2, the same mode the first search uses; any other view mode
            // selects mode 5.
            lotQueryFragment.setMode(2);
        } else {
            lotQueryFragment.setMode(5);
        }

        // 2. Set Filters and create lot query url
        String url = getSearchAreaUrl();
        // The URL is rebuilt from the search area rather than from the current URL, so the watched
        // filter and the last query are applied again here.
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(url);
        if (mSearchArea == SEARCH_IN_PAST_WATCHED || mSearchArea == SEARCH_IN_UPCOMING_WATCHED) {
            builder.setWatched(BooleanQueryValue.ALWAYS_TRUE);
        }

        if (mLastSearchString != null) {
            builder.setSearchQuery(mLastSearchString);
        }

        ArrayList<CategorySummaryEntry> categories = searchFilterParameters.getCategories();
        builder.setCategories(categories);

        // Each sort choice maps to one order field and direction. A value that matches no case
        // adds no order clause.
        switch (searchFilterParameters.getSortBy()) {
            case SearchFilterParameters.SORT_BY_LOT_NUM:
                builder.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
                break;
            case SearchFilterParameters.SORT_BY_ARTIST:
                builder.orderBy(OrderByField.ARTIST_NAME, OrderValue.ASC);
                break;
            case SearchFilterParameters.SORT_BY_ESTIMATE_LOW:
                builder.orderBy(OrderByField.ESTIMATE_LOW, OrderValue.ASC);
                break;
            case SearchFilterParameters.SORT_BY_ESTIMATE_HIGH:
                builder.orderBy(OrderByField.ESTIMATE_HIGH, OrderValue.DESC);
                break;
            case SearchFilterParameters.SORT_BY_TIME_LEFT:
                builder.orderBy(OrderByField.TIME_LEFT, OrderValue.ASC);
                break;
            case SearchFilterParameters.SORT_BY_VINTAGE_ASC:
                builder.orderBy(OrderByField.VINTAGE, OrderValue.ASC);
                break;
            case SearchFilterParameters.SORT_BY_VINTAGE_DESC:
                builder.orderBy(OrderByField.VINTAGE, OrderValue.DESC);
                break;

        }

        url = builder.build();
        // The third argument is true only when at least one category is selected.
        lotQueryFragment.setBaseUrl(url, mLastSearchString, !categories.isEmpty());
    }

}
