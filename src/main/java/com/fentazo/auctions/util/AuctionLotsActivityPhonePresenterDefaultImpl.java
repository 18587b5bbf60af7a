/*
 * Phone presenter for the auction lots screen. On init it builds a lot list fragment and an
 * auction info fragment, puts each into its own container, and shows a blinking live badge when
 * live sales apply. Search actions and the filter menu item are skipped while the view pager shows
 * the auction details page. Item updates go to whichever fragment sits in the lot query container.
 * initHeaderFragmentManager must run after init, because it passes the two fragments that init
 * creates.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.headerlistview.HeaderFragmentManager;

public class AuctionLotsActivityPhonePresenterDefaultImpl extends AuctionLotsActivityPhonePresenter {

    public AuctionLotsActivityPhonePresenterDefaultImpl(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    @Override
    protected void init() {
        super.init();

        mLotQueryFragment = LotQueryFragment.createInstance(modifyUrlIfAuctionIsClosed(mAuction), 0, true);
        mAuctionDetailsFragment = ClassicAuctionInfoFragment.createInstance(mAuction);

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLotQuery, mLotQueryFragment);
        transaction.commit();

        transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_header, mAuctionDetailsFragment);
        transaction.commit();

        initLiveSales();
    }

    @Override
    public void updateItem(int position, AuctionLotSummaryEntry updatedItem) {
        // The fragment is looked up in the container rather than read from the field. If nothing
        // is attached there yet, the update is dropped.
        LotQueryFragment fragment = (LotQueryFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
        if (fragment != null) {
            fragment.updateItem(position, updatedItem);
        }
    }

    @Override
    public void createCatalogOptionsMenu(Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.auction_lots_menu, menu);
        super.createCatalogOptionsMenu(menu);
        // With no pager, or on any other page, the filter item stays visible.
        if (mViewPager != null && mViewPager.getCurrentItem() == PAGE_AUCTION_DETAILS) {
            MenuItem itemFilter = menu.findItem(R.id.menu_filters);
            itemFilter.setVisible(false);
        }
    }

    @Override
    public void onSearchViewQueryTextChange(boolean isSubmit, String newText) {
        // When there is no pager, the jump-to-lot popup is always updated. The same rule applies
        // to the two search handlers below.
        if (mViewPager == null || mViewPager.getCurrentItem() != PAGE_AUCTION_DETAILS) {
            mActivity.updateJumpToLotPopupText(newText);
        }
    }

    @Override
    public void onSearchClick() {
        if (mViewPager == null || mViewPager.getCurrentItem() != PAGE_AUCTION_DETAILS) {
            mActivity.showJumpToLopPopup();
        }
    }

    @Override
    public void onSearchViewClose() {
        if (mViewPager == null || mViewPager.getCurrentItem() != PAGE_AUCTION_DETAILS) {
            mActivity.hideJumpToLopPopup();
        }
    }


    @Override
    public void initHeaderFragmentManager() {
        // The manager is built only once. Later calls keep the fragments passed the first time,
        // even if init has replaced them since.
        if (mHeaderFragmentManager == null) {
            mHeaderFragmentManager = new HeaderFragmentManager();
            mHeaderFragmentManager.init(mActivity, mAuctionDetailsFragment, mLotQueryFragment, R.id.fragment_header);
        }
    }

    protected void initLiveSales() {
        boolean isLiveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        // An auction counts as live only when it has a realtime server URL. A null auction is
        // never live.
        boolean isAuctionLive = mAuction != null && mAuction.getRealtimeServerUrl() != null;

        if (isLiveSalesEnabled && isAuctionLive) {
            View view = mActivity.findViewById(R.id.live_now_clickable_badge);
            view.setVisibility(View.VISIBLE);
            // Clicks on the badge are handled by the activity itself, which acts as the listener.
            view.setOnClickListener(mActivity);
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_blink);
            view.startAnimation(myFadeInAnimation);
        }

    }
}
