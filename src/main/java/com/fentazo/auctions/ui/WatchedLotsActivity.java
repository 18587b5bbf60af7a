/*
 * Shows the lots the user watches in two tabs, upcoming and past, inside the two-pane catalog
 * shell from CatalogTwoPaneActivity. The pager adapter builds one LotQueryFragment per tab and
 * records which one is primary. getLotQueryFragment hands that fragment to the base class, so
 * initializeLotQueryFragment is left empty. mLastKnownViewPagerPosition tracks the tab the pager
 * last settled on. When a swipe settles on another tab, the details pane is hidden, and the search
 * box uses the same value to pick its search scope. A result for request 1222 that comes back
 * unwatched removes that lot from the list now shown.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class WatchedLotsActivity extends CatalogTwoPaneActivity {

    private WatchedLotsPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Starts at 0 to match the pager's first page. It changes only in onPageScrollStateChanged
     * once scrolling is idle, not in onPageSelected.
     */
    private int mLastKnownViewPagerPosition = 0;
    private FixedSlidingTabLayout mSlidingTabs;

    @Override
    protected int getContentView() {
        return R.layout.activity_watch_lot_list;
    }

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerActivity.MenuDrawerOption.WATCHED_LOTS;
    }

    @Override
    public LotQueryFragment getLotQueryFragment() {
        // Returns whatever the adapter last received in setPrimaryItem. That is null until the
        // pager has set a primary page, which is why onActivityResult checks for null.
        return (LotQueryFragment) mAdapter.getCurrentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_watched_lots);

        ActionBar actionBar = getSupportActionBar();

        mAdapter = new WatchedLotsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: the user swipes from tab 0 to tab 1. On idle, getCurrentItem is 1 and
                // differs from 0, so the details pane closes and the field becomes 1. A swipe that
                // springs back to 0 leaves both the field and the pane unchanged.
                if (state == ViewPager.SCROLL_STATE_IDLE && mLastKnownViewPagerPosition != mViewPager.getCurrentItem()) {
                    hideDetailsPane();
                    mLastKnownViewPagerPosition = mViewPager.getCurrentItem();
                }
            }
        });

        setActionBarDrawerIndicatorEnabled(true);

        mSlidingTabs = (FixedSlidingTabLayout) findViewById(R.id.slidingTabs);
        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabs, Color.WHITE, Color.WHITE);
        mSlidingTabs.setViewPager(mViewPager);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1222 with RESULT_OK is handled. The returned entry is read under the
        // extra key ".auctionLotSummaryEntry".
        if (requestCode == 1222) {
            if (resultCode == Activity.RESULT_OK) {
                AuctionLotSummaryEntry auctionLotSummaryEntry = data.getParcelableExtra(".auctionLotSummaryEntry");
                // A lot the user stopped watching on the other screen leaves the current tab's
                // list. A lot still watched is left in place.
                if (getLotQueryFragment() != null && !auctionLotSummaryEntry.isWatched()) {
                    getLotQueryFragment().removeItem(0, auctionLotSummaryEntry);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The base initializer is bypassed because the pager adapter creates both fragments on demand.
     */
    @Override
    protected void initializeLotQueryFragment() {
        //Do nothing, let the pager adapter take care of this
    }

    @Override
    protected void trackCatalogView() {
        AnalyticsUtils.getInstance().trackView("WatchedLotsScreen");
    }

    @Override
    protected void trackDetailsView() {
        super.trackDetailsView();
    }

    @Override
    protected void onMenuDrawerStateChanged(int newState) {
        super.onMenuDrawerStateChanged(newState);
        ActionBar actionBar = getSupportActionBar();
        // Tab strip visibility changes only when newState is 0. It follows isMenuDrawerVisible at
        // that moment, so the tabs stay hidden while the drawer remains shown.
        if (newState == 1) {

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        } else if (newState == 0) {

            if (isMenuDrawerVisible()) {
                mSlidingTabs.setVisibility(View.GONE);
            } else {
                mSlidingTabs.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The base call runs first so the menu and mSearchView exist. The listener set below
        // replaces any that mSearchView already had.
        super.onCreateOptionsMenu(menu);

        final MenuItem searchViewMenu = menu.findItem(R.id.menu_search);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchViewMenu.collapseActionView();
                Intent intent = new Intent(WatchedLotsActivity.this, CatalogResultsActivity.class);
                intent.putExtra(CatalogResultsActivity.ARG_SEARCH_QUERY, query);
                // The scope comes from the settled tab, not getCurrentItem: 3 for tab 0, 2 for any
                // other. A search submitted mid-swipe therefore uses the tab from before the
                // swipe.
                if (mLastKnownViewPagerPosition == 0) {
                    intent.putExtra(CatalogResultsActivity.ARG_SEARCH_IN, 3);
                } else {
                    intent.putExtra(CatalogResultsActivity.ARG_SEARCH_IN, 2);
                }
                startActivity(intent);
                // Returning false tells SearchView the listener did not fully handle the submit,
                // so its default action still runs after the new screen is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    /**
     * Same query shape as the artist-lots pager, but filtered to watched lots instead of an
     * artist. It also remembers the primary fragment for getLotQueryFragment.
     */
    class WatchedLotsPagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        public WatchedLotsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            LotQueryFragment fragment;
            String fullURI;
            AuctionsApiUrlParamBuilder auctionsApiUrlParamBuilder;
            int noDataDrawable;
            // Picks the grey empty-state icon when the build rule for a blank empty background is
            // enabled, and the normal one otherwise.
            if (DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                noDataDrawable = R.drawable.ico_nodata_star_grey;
            } else {
                noDataDrawable = R.drawable.ico_nodata_star;
            }
            EmptyResultsInfo emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_watched_lots, R.string.empty_zero_watched_lots_more, noDataDrawable);

            switch (position) {
                case 0: {
                    fullURI = AuctionsApiURLs.getUpcomingLotsURL();
                    auctionsApiUrlParamBuilder = new AuctionsApiUrlParamBuilder(fullURI)
                            .setWatched(BooleanQueryValue.ALWAYS_TRUE)
                            .orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
                            .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);

                    fragment = LotQueryFragment.createInstance(auctionsApiUrlParamBuilder.build(), 100, true);
                    fragment.setEmptyResultsInfo(emptyResultsInfo);
                }
                break;

                // Any position except 0 shows past lots, newest auction first. Only position 1
                // reaches here because getCount is 2.
                default: {
                    fullURI = AuctionsApiURLs.getPastLotsURL();
                    auctionsApiUrlParamBuilder = new AuctionsApiUrlParamBuilder(fullURI)
                            .setWatched(BooleanQueryValue.ALWAYS_TRUE)
                            .orderBy(OrderByField.AUCTION_DATE, OrderValue.DESC)
                            .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
                    fragment = LotQueryFragment.createInstance(auctionsApiUrlParamBuilder.build(), 200, true);
                    fragment.setEmptyResultsInfo(emptyResultsInfo);
                }
                break;
            }

            return fragment;
        }

        @Override
        public String getPageTitle(int position) {

            String str;

            switch (position) {
                case 0: {
                    str = getString(R.string.watched_lots_upcoming);
                }
                break;

                case 1: {
                    str = getString(R.string.watched_lots_past);
                }
                break;

                // Never reached through the pager because getCount caps positions at 1.
                default:
                    str = "";
                    break;
            }

            return str;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls setPrimaryItem repeatedly, not only on page changes. The identity
            // check assigns only when the primary object actually differs, and the super call
            // still runs every time.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

    }
}
