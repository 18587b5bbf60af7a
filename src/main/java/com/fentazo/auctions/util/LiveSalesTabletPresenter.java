/*
 * Tablet version of the live-sales presenter, built on the base presenter's shared pager, adapter,
 * mode and flags. It binds a header of title, subtitle and thumbnail to the current lot. It shows
 * either the tabbed lot pager or the main container, depending on mIsAllLotsVisible. The lot list
 * can switch between list and grid mode, and the menu offers only the mode that is not active.
 */
package com.fentazo.auctions.util;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.LiveSalesActivity;

import java.util.List;

public class LiveSalesTabletPresenter extends LiveSalesBasePresenter {

    private LotItemReviewFragment mAuctionRoomLotItemFragment;
    private ImageView mImgLotThumbnail;
    private TextView mLblTitle;
    private TextView mLblSubtitle;

    public LiveSalesTabletPresenter(LiveSalesActivity activity, AuctionSummaryEntry auctionLotSummaryEntry) {
        super(activity, auctionLotSummaryEntry);

        // The header views are looked up right after super, so setAuctionLot can write to them
        // later.
        initRoomInfo(auctionLotSummaryEntry);

        // With four tabs, a limit of 4 keeps every tab page alive while the user switches between
        // them.
        mLotsViewPager.setOffscreenPageLimit(4);
    }

    private void initRoomInfo(AuctionSummaryEntry auctionLotSummaryEntry) {
        mLblTitle = (TextView) liveSalesActivity.findViewById(R.id.lblTitle);
        mImgLotThumbnail = (ImageView) liveSalesActivity.findViewById(R.id.imgLotThumbnail);
        mLblSubtitle = (TextView) liveSalesActivity.findViewById(R.id.lblSubtitle);
        mContainerMain = (LinearLayout) liveSalesActivity.findViewById(R.id.containerMain);
    }

    @Override
    public void init() {
        // list mode
        mMode = 6;
        // mMode is set before super.init so the base setup already sees list mode, the same value
        // setMode gives for menu_list_mode.
        super.init();
    }

    @Override
    public void setupTabs() {
        // Exactly one of the two areas is visible: either the tab strip with the pager, or the
        // main container.
        if (mIsAllLotsVisible) {
            mSlidingTabLayout.setVisibility(View.VISIBLE);
            mContainerMain.setVisibility(View.GONE);
            mLotsViewPager.setVisibility(View.VISIBLE);
        } else {
            mSlidingTabLayout.setVisibility(View.GONE);
            mContainerMain.setVisibility(View.VISIBLE);
            mLotsViewPager.setVisibility(View.GONE);
        }
        // The pager is rebuilt on every call, after the visibility has been set.
        initViewPagers();
    }

    @Override
    public void goToFirstTab() {
        if(mIsAllLotsVisible) {
            mLotsViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onWatchedLotsButtonClicked() {
        super.onWatchedLotsButtonClicked();
        // Index 3 is the fourth tab, the watched title added in initViewPagers.
        mLotsViewPager.setCurrentItem(3);
    }

    @Override
    public LotItemReviewFragment getAuctionRoomLotItemFragment() {
        // When the adapter has no video container, the fragment cached from an earlier call is
        // returned, and that may be null.
        VideoItemReviewContainerFragment videoContainer = mAdapter.getVideoItemReviewContainerFragment();
        if (videoContainer != null) {
            mAuctionRoomLotItemFragment = videoContainer.getLotItemReviewFragment();
        }
        return mAuctionRoomLotItemFragment;
    }

    @Override
    public void onNewBid(int currentBid) {
        super.onNewBid(currentBid);
        // For example, a currentBid of 1500 shows "Current Bid: $1500", with no grouping
        // separator.
        mMessagePopupView.setText("Current Bid: $"+currentBid);
    }

    @Override
    public void setAuctionLot(AuctionLotDetailEntry auctionLot) {
        super.setAuctionLot(auctionLot);
        // This reads mAuctionLot, which the super call sets, so super must run first.
        mLblTitle.setText(mAuctionLot.getArtistName());
        mLblSubtitle.setText(mAuctionLot.getDetails());
        ImageLoaderWrapper.getImageLoader()
                .load(mAuctionLot.getThumbnailUrl())
                .into(mImgLotThumbnail);
    }

    @Override
    public void initViewPagers() {
        super.initViewPagers();
        List<String> titles = mLotsAdapter.getTitles();
        // The list is cleared first so repeated calls don't stack duplicates, and the four titles
        // fill positions 0 to 3 in order.
        titles.clear();
        titles.add(liveSalesActivity.getString(R.string.activity_livesales_lots_all));
        titles.add(liveSalesActivity.getString(R.string.activity_livesales_live_won));
        titles.add(liveSalesActivity.getString(R.string.activity_livesales_live_lost));
        titles.add(liveSalesActivity.getString(R.string.activity_livesales_live_watched));

        // The tab layout is bound after the titles are filled, and the saved selection is restored
        // afterwards.
        mSlidingTabLayout.setViewPager(mLotsViewPager);
        mLotsViewPager.setCurrentItem(mSelectedPosition);
    }

    @Override
    public void setMode(int mode) {
        switch(mode) {
            case R.id.menu_list_mode:
                mMode = 6;
                break;
            case R.id.menu_grid_mode:
                mMode = 7;
                break;
        }
        // An unknown id leaves mMode unchanged, but the value is still sent to the adapter.
        mLotsAdapter.setMode(mMode);
        mLotsViewPager.invalidate();
    }

    @Override
    public void setMenuItemVisibility(Menu menu) {
        // Any mode other than 6 is treated as grid here.
        if(mMode == 6) {
            menu.findItem(R.id.menu_list_mode).setVisible(false);
            menu.findItem(R.id.menu_grid_mode).setVisible(true);
        } else {
            menu.findItem(R.id.menu_list_mode).setVisible(true);
            menu.findItem(R.id.menu_grid_mode).setVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        if(mIsAllLotsVisible) {
            enableLotListModeMenu(false);
        }
        // The list-mode menu is disabled only when the all-lots view was showing, and the back
        // result comes from the base class.
        return super.onBackPressed();
    }
}
