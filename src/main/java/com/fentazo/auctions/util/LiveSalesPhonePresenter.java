/*
 * Phone-layout presenter for the live sales screen. It sets up the sliding tab layout, the two
 * view pagers and their adapters, and the all-lots flag, all fields shared with the base
 * presenter. setupTabs fills the titles of the adapter the flag selects, selects that pager's
 * current page, shows that pager and hides the other, then binds the tab strip to it. Mode changes
 * and menu visibility do nothing on the phone.
 */
package com.fentazo.auctions.util;

import android.graphics.Color;
import android.view.Menu;
import android.view.View;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;

import java.util.List;

public class LiveSalesPhonePresenter extends LiveSalesBasePresenter {


    public LiveSalesPhonePresenter(final LiveSalesActivity liveSalesActivity, final AuctionSummaryEntry auctionSummaryEntry) {
        super(liveSalesActivity, auctionSummaryEntry);
    }

    @Override
    public void setupTabs(){
        mTabIndicatorColorId = R.color.white;
        mSlidingTabLayout.setBackgroundColor(liveSalesActivity.getResources().getColor(R.color.black));
        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabLayout, Color.WHITE, Color.WHITE);
        fillTabTitles();
        // The flag picks the same pager here as in the branch below, so the selection always
        // matches the pager the strip is bound to.
        mSlidingTabLayout.setSelection(mIsAllLotsVisible ? mLotsViewPager.getCurrentItem() : mViewPager.getCurrentItem());
        if (mIsAllLotsVisible) {
            mViewPager.setVisibility(View.GONE);
            mLotsViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setViewPager(mLotsViewPager);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mLotsViewPager.setVisibility(View.GONE);
            mSlidingTabLayout.setViewPager(mViewPager);
        }
    }

    @Override
    public void goToFirstTab() {
        // The lots pager scrolls to its first page with animation only when it is visible;
        // otherwise the call does nothing.
        if (mIsAllLotsVisible) {
            mLotsViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public LotItemReviewFragment getAuctionRoomLotItemFragment() {
        VideoItemReviewContainerFragment videoContainer = mAdapter.getVideoItemReviewContainerFragment();
        // Returns null when the adapter has no video container yet.
        LotItemReviewFragment currentLotFragment = videoContainer == null ? null : videoContainer.getLotItemReviewFragment();
        return currentLotFragment;
    }

    @Override
    public void setMode(final int mMode) {

    }

    @Override
    public void setMenuItemVisibility(final Menu menu) {

    }

    /**
     * The adapter's title list is cleared and refilled in place, so it ends with exactly three
     * entries for whichever pager the flag selects. setupTabs calls this before binding the strip.
     */
    private void fillTabTitles() {
        if (!mIsAllLotsVisible) {
            final List<String> tabs = mAdapter.getTitles();
            tabs.clear();

            tabs.add(liveSalesActivity.getString(R.string.activity_livesales_current_lot));
            tabs.add(liveSalesActivity.getString(R.string.activity_livesales_bidhistory));
            tabs.add(liveSalesActivity.getString(R.string.activity_livesales_watchedlots));

        } else {
            final List<String> tabs = mLotsAdapter.getTitles();
            tabs.clear();

            tabs.add(liveSalesActivity.getString(R.string.activity_livesales_lots_all));
            tabs.add(liveSalesActivity.getString(R.string.activity_livesales_live_won));
            tabs.add(liveSalesActivity.getString(R.string.activity_livesales_live_lost));
        }
    }
}
