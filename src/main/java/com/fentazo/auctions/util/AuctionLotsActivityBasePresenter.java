/*
 * Holds the state and default behaviour shared by the auction-lots screen presenters: the
 * activity, the auction being shown, an optional countdown bar, and the lot-list and
 * auction-details fragments. The constructor stores the activity and auction and then calls
 * init(), which subclasses extend to build their layout. Most UI hooks here are empty or return
 * false so that phone and tablet subclasses override only what they need. A nested pager adapter
 * creates the details and lots pages and caches whichever fragments are currently live, so the
 * presenter can reach them later.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.ThreePaneLayout;
import com.fentazo.auctions.ui.widget.TimeLeftView;
import com.fentazo.auctions.ui.widget.headerlistview.HeaderFragmentManager;

public abstract class AuctionLotsActivityBasePresenter {
    /**
     * Page indices shared by the adapter and subclasses to choose, title and cast each page:
     * details is always page 0 and lots page 1.
     */
    protected static final int PAGE_AUCTION_DETAILS = 0;
    protected static final int PAGE_AUCTION_LOTS = 1;

    protected AuctionLotsActivity mActivity;
    protected AuctionSummaryEntry mAuction;
    protected TimeLeftView mTimeLeftView;
    protected boolean mIsTablet;
    protected ViewPager mViewPager;
    protected ThreePaneLayout mThreePane;
    protected HeaderFragmentManager mHeaderFragmentManager;
    protected ClassicAuctionPagerAdapter mAdapter;
    protected LotQueryFragment mLotQueryFragment;
    protected ClassicAuctionInfoFragment mAuctionDetailsFragment;
    protected FixedSlidingTabLayout mSlidingTabs;

    /**
     * init() runs inside this constructor, so an overriding init() can already use mActivity and
     * mAuction, but it runs before any subclass field initializers or constructor body.
     */
    public AuctionLotsActivityBasePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        mActivity = activity;
        mAuction = auction;

        init();
    }

    /**
     * Only timed auctions get a countdown bar; a null auction skips it, which leaves mTimeLeftView
     * null for the guarded methods below.
     */
    protected void init() {
        if (mAuction != null && mAuction.isTimedAuction()) {
            initTimeLeftStatusBar(mAuction.getTimeLeftInMillis());
        }
    }

    /**
     * The view comes from the activity's current layout, so the content view must already be set.
     * The time is set before the view is made visible.
     */
    protected void initTimeLeftStatusBar(long millisecondsUntilFinished) {
        mTimeLeftView = (TimeLeftView) mActivity.findViewById(R.id.timeLeftView);
        mTimeLeftView.setTime(millisecondsUntilFinished);
        mTimeLeftView.setVisibility(View.VISIBLE);
    }

    public void updateTimeLeftView(long millisecondsUntilFinished) {
        if (mTimeLeftView != null) {
            mTimeLeftView.setTime(millisecondsUntilFinished);
        }
    }

    public void hideTimeLeftView() {
        if (mTimeLeftView != null) {
            mTimeLeftView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the bar visible again even after hideTimeLeftView() and replaces the countdown with
     * the given text; it does nothing when no bar was created.
     */
    public void setTimeLeftViewRawText(String textToShow) {
        if (mTimeLeftView != null) {
            mTimeLeftView.setVisibility(View.VISIBLE);
            mTimeLeftView.setRawText(textToShow);
        }
    }

    /**
     * Empty hook: searches are ignored unless a subclass overrides this.
     */
    public void onSearchViewQueryTextChange(boolean isSubmit, String newText) {

    }

    public void onSearchClick() {

    }

    public void onSearchViewClose() {

    }

    public boolean isDetailsPaneVisible() {
        return false;
    }

    public void showDetailsPane() {

    }

    public void hideDetailsPane() {

    }

    /**
     * Reloads the lot list from the base URL that modifyUrlIfAuctionIsClosed() gives.
     * mLotQueryFragment must already be set by a subclass, or this throws.
     */
    public void showOnlyExtendedAuctionLots() {
        mLotQueryFragment.setBaseUrl(modifyUrlIfAuctionIsClosed(mAuction), "", true);
    }

    /**
     * Returns null for a null auction and otherwise the auction's lot URL. Only an auction that is
     * both closed and timed gets that URL rebuilt with time-left ascending ordering and an
     * active-status filter. An open timed auction, or a closed one that is not timed, keeps the
     * plain lot URL.
     */
    protected String modifyUrlIfAuctionIsClosed(AuctionSummaryEntry auction) {
        String returnUrl = null;
        if (auction != null) {
            returnUrl = auction.getLotUrl();

            if (auction.isAuctionClosed() && auction.isTimedAuction()) {
                AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(returnUrl);
                builder.orderBy(OrderByField.TIME_LEFT, OrderValue.ASC);
                builder.setStatus(StatusField.ACTIVE);
                returnUrl = builder.build();
            }
        }

        return returnUrl;
    }

    public void createCatalogOptionsMenu(Menu menu) {
        // The jump-to-lot item is hidden only when the build rule turns it off; if the menu has no
        // such item yet, nothing changes.
        boolean isJumpToLotEnabled = DefaultBuildRules.getInstance().isJumpToLotEnabled();

        if (!isJumpToLotEnabled) {
            MenuItem searchItem = menu.findItem(R.id.menu_jump_to_lot);
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
        }
    }

    public void hideShareActionBarIfNeeded() {
        //Check to see if we need to hide the Share feature
        View containerSharing = mActivity.findViewById(R.id.containerSharing);
        View lblShare = mActivity.findViewById(R.id.lblShare);
        // Both sharing views are hidden together, and only when the layout contains both of them;
        // otherwise they stay as they are.
        if (!DefaultBuildRules.getInstance().isAuctionShareEnabled()) {
            if (containerSharing != null && lblShare != null) {
                containerSharing.setVisibility(View.GONE);
                lblShare.setVisibility(View.GONE);
            }
        }
    }

    public void reattachDetailsFragment() {
        // Falls back to the adapter's cached details fragment. That is null when the details page
        // is not currently instantiated, in which case nothing is refreshed.
        if (mAuctionDetailsFragment == null) {
            if (mAdapter != null) {
                mAuctionDetailsFragment = mAdapter.getAuctionInfoFragment();
            }
        }

        if (mAuctionDetailsFragment != null) {
            mAuctionDetailsFragment.refreshState();
        }
    }

    public void refreshClassicAuctionDetailsFragment() {
        if (mAuctionDetailsFragment != null) {
            mAuctionDetailsFragment.refresh();
        }
    }

    public boolean onItemSelected(AuctionLotSummaryEntry item) {
        return false;
    }

    public boolean isDetailsFragmentVisible() {
        return false;
    }

    public void initHeaderFragmentManager() {

    }

    public void updateItem(int position, AuctionLotSummaryEntry updatedItem) {

    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public ClassicAuctionPagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Keeps mFragments in step with the pages the pager actually has alive, so that the getters
     * below return live instances, or null once a page is destroyed.
     */
    public class ClassicAuctionPagerAdapter extends FragmentPagerAdapter {

        private AuctionSummaryEntry mAuctionSummary;
        private Fragment[] mFragments;

        ClassicAuctionPagerAdapter(FragmentManager fm, AuctionSummaryEntry auctionSummary) {
            super(fm);

            mAuctionSummary = auctionSummary;
            // getCount() sizes the cache to 2 slots, one for each page index.
            mFragments = new Fragment[getCount()];
        }

        @Override
        public Fragment getItem(int index) {
            Fragment f = null;
            if (index == PAGE_AUCTION_DETAILS) {
                f = ClassicAuctionInfoFragment.createInstance(mAuctionSummary);
            } else if (index == PAGE_AUCTION_LOTS) {
                f = LotQueryFragment.createInstance(mAuctionSummary.getLotUrl(), 0, true);
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the manager already holds instead of calling getItem(),
            // so caching its result catches restored fragments too.
            mFragments[position] = (Fragment) super.instantiateItem(container, position);
            return mFragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the slot makes the typed getters return null after the pager drops that
            // page.
            mFragments[position] = null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the details title and 1 the lots title; any other position gets an
            // empty title.
            return position == PAGE_AUCTION_DETAILS
                    ? mActivity.getString(R.string.auction_lots_header_details)
                    : position == PAGE_AUCTION_LOTS
                    ? mActivity.getString(R.string.auction_lots_header_lots)
                    : "";
        }

        @Override
        public int getCount() {
            return 2;
        }

        public LotQueryFragment getLotQueryFragment() {
            // Returns null when the lots page has not been instantiated or has been destroyed.
            return (LotQueryFragment) mFragments[getLotQueryFragmentPosition()];
        }

        public ClassicAuctionInfoFragment getAuctionInfoFragment() {
            return (ClassicAuctionInfoFragment) mFragments[getAuctionInfoFragmentPosition()];

        }

        public int getLotQueryFragmentPosition() {
            return PAGE_AUCTION_LOTS;
        }

        public int getAuctionInfoFragmentPosition() {
            return PAGE_AUCTION_DETAILS;
        }
    }

    /**
     * Only swaps the stored auction; fragments, menu state and the countdown bar already built
     * from the old auction are left as they are.
     */
    public void setAuction(AuctionSummaryEntry auction) {
        mAuction = auction;
    }
}
