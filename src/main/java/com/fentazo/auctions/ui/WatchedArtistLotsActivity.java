/*
 * Shows one artist's lots in two swipeable tabs, upcoming and past. Each tab is a LotQueryFragment
 * whose query URL is built from the artist id passed in the launching intent. onCreate reads that
 * id, hands it to the pager adapter, and binds the ViewPager to the sliding tab strip. It also
 * rebuilds the options menu whenever the page changes. Clicks that the fragments report through
 * LotQueryFragment.Callbacks open either an auction's lot list or a single-pane lot review screen.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.AnalyticsUtils;

public class WatchedArtistLotsActivity extends ToolbarActivity implements LotQueryFragment.Callbacks {

    public static final String TAG = WatchedArtistLotsActivity.class.getSimpleName();

    /**
     * Extra key for the artist id string read in onCreate. Its value is the class simple name
     * followed by ".artistId".
     */
    public static final String ARG_ARTIST = TAG + ".artistId";

    private WatchedLotsPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private FixedSlidingTabLayout mSlidingTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_watched_artists);

        // Stays null when the intent has no extras or no such key. The null then reaches the
        // adapter and setArtist without any check here.
        String artistId = null;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            artistId = args.getString(ARG_ARTIST);
        }

        ActionBar actionBar = getSupportActionBar();
        // The up arrow's click arrives as android.R.id.home in onOptionsItemSelected, where it is
        // handled as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mAdapter = new WatchedLotsPagerAdapter(getSupportFragmentManager(), artistId);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);
        // Each page selection invalidates the options menu so it is rebuilt for the newly shown
        // tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                supportInvalidateOptionsMenu();
            }
        });

        mSlidingTabs = (FixedSlidingTabLayout) findViewById(R.id.slidingTabs);

        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabs, Color.WHITE, Color.WHITE);

        // The pager already has its adapter at this point, so the tab strip is bound to a pager
        // that has both pages available.
        mSlidingTabs.setViewPager(mViewPager);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_watch_lot_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // Up behaves like back, so it returns to whatever screen launched this one rather
                // than a fixed parent.
                onBackPressed();
                handled = true;
            }
            break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from a lot or auction screen records another view.
        AnalyticsUtils.getInstance().trackView("WatchedArtistLotsScreen");
    }

    @Override
    public void onAuctionItemClick(int position, AuctionSummaryEntry auctionSummaryEntry) {
        // A null entry is ignored here, while onLotItemClick forwards its entry without a check.
        if (auctionSummaryEntry != null) {
            Intent i = new Intent(this, AuctionLotsActivity.class);
            i.putExtra(AuctionLotsActivity.ARG_AUCTION, auctionSummaryEntry);
            startActivity(i);
        }
    }

    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry auctionLotSummaryEntry) {
        Intent i = new Intent(this, ItemReviewSinglePaneActivity.class);
        // The item-type extra tells the review screen that the parcelled entry below is a lot.
        i.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        i.putExtra(LotItemReviewFragment.ARG_LOT_ITEM, auctionLotSummaryEntry);
        startActivity(i);
    }

    /**
     * Inner class so it can call the activity's getString. FragmentPagerAdapter calls getItem only
     * when the fragment manager holds no fragment for a position, so mArtistId shapes each query
     * once, on first creation.
     */
    class WatchedLotsPagerAdapter extends FragmentPagerAdapter {

        private String mArtistId;

        public WatchedLotsPagerAdapter(FragmentManager fragmentManager, String artistId) {
            super(fragmentManager);
            mArtistId = artistId;
        }

        @Override
        public Fragment getItem(int position) {
            LotQueryFragment fragment;
            String fullURI;
            AuctionsApiUrlParamBuilder auctionsApiUrlParamBuilder;
            // A new empty-state description is made per call and given to whichever fragment this
            // call builds.
            EmptyResultsInfo emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_lots, R.string.empty_zero_lots_more, R.drawable.icon_lots_large);

            switch (position) {
                // Upcoming tab: earliest auction first, and lots within one auction in ascending
                // lot number.
                case 0: {
                    fullURI = AuctionsApiURLs.getUpcomingLotsURL();
                    auctionsApiUrlParamBuilder = new AuctionsApiUrlParamBuilder(fullURI)
                            .setArtist(mArtistId)
                            .orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
                            .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);

                    fragment = LotQueryFragment.createInstance(auctionsApiUrlParamBuilder.build(), 100, true);
                    fragment.setEmptyResultsInfo(emptyResultsInfo);
                }
                break;

                // Any position except 0 gets past lots, with the newest auction first and lot
                // numbers still ascending. With getCount at 2, only position 1 reaches here.
                default: {
                    fullURI = AuctionsApiURLs.getPastLotsURL();
                    auctionsApiUrlParamBuilder = new AuctionsApiUrlParamBuilder(fullURI)
                            .setArtist(mArtistId)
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

                // Unreachable through the pager because getCount caps positions at 1. It returns
                // an empty title rather than null.
                default:
                    str = "";
                    break;
            }

            return str;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
