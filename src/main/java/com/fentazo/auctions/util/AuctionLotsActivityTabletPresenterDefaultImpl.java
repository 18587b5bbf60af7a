/*
 * Builds and drives the tablet catalog screen, where a ThreePaneLayout holds the auction info, the
 * lot list and a right-hand pane for lot details. init attaches the lot query and auction info
 * fragments to their containers and then may show a blinking live badge. Selecting a lot swaps a
 * new review fragment into the details container; the right pane is opened and closed separately,
 * with a flag that tracks the requested visibility. The options menu hides the filters item while
 * the details pane is open, and search events go to the activity's jump-to-lot popup.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.ThreePaneLayout;

/**
 * Tablet layout of the auction catalog: auction info on the left, lots in the middle, and the selected lot's
 * details sliding in from the right (ThreePaneLayout).
 */
public class AuctionLotsActivityTabletPresenterDefaultImpl extends AuctionLotsActivityTabletPresenter {

    /**
     * Set by setDetailsFragmentVisible and cleared by hideDetailsPane. showDetailsPane never sets
     * it, so it can disagree with isDetailsPaneVisible, which asks the layout itself.
     */
    private boolean mIsDetailsFragmentVisible;

    public AuctionLotsActivityTabletPresenterDefaultImpl(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    @Override
    protected void init() {
        super.init();

        mIsTablet = true;
        // Stays null when the layout has no R.id.multiPane view, which is why every pane method
        // checks for null first.
        mThreePane = (ThreePaneLayout) mActivity.findViewById(R.id.multiPane);

        FragmentManager fm = mActivity.getSupportFragmentManager();

        // A fragment already in the container is reused, for example one the FragmentManager
        // restored after the activity was recreated, so that no second copy is added on top of it.
        Fragment lotQueryFragment = fm.findFragmentById(R.id.fragmentLotQuery);
        if (lotQueryFragment instanceof LotQueryFragment) {
            mLotQueryFragment = (LotQueryFragment) lotQueryFragment;
        } else {
            mLotQueryFragment = LotQueryFragment.createInstance(modifyUrlIfAuctionIsClosed(mAuction), 0, true);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragmentLotQuery, mLotQueryFragment);
            transaction.commit();
        }

        Fragment headerFragment = fm.findFragmentById(R.id.fragment_header);
        if (headerFragment instanceof ClassicAuctionInfoFragment) {
            mAuctionDetailsFragment = (ClassicAuctionInfoFragment) headerFragment;
        } else {
            mAuctionDetailsFragment = ClassicAuctionInfoFragment.createInstance(mAuction);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_header, mAuctionDetailsFragment);
            transaction.commit();
        }

        initLiveSales();
    }

    @Override
    public boolean onItemSelected(AuctionLotSummaryEntry item) {
        // The selected lot is stored before its fragment is built, so the presenter's state and
        // the details pane refer to the same lot.
        mAuctionLotSummaryEntry = item;

        // Each selection replaces whatever fragment the details container holds. It does not open
        // the right pane; callers do that through setDetailsFragmentVisible or showDetailsPane.
        LotItemReviewFragment fragment = LotItemReviewFragment.createInstance(item);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentDetails, fragment);
        transaction.commit();

        return true;
    }

    @Override
    public void setDetailsFragmentVisible(boolean visible) {
        mIsDetailsFragmentVisible = visible;
        if (visible) {
            showDetailsPane();
        } else {
            hideDetailsPane();
        }
    }

    @Override
    public boolean isDetailsFragmentVisible() {
        return mIsDetailsFragmentVisible;
    }

    @Override
    public boolean isDetailsPaneVisible() {
        return mThreePane != null && mThreePane.isRightPaneVisible();
    }

    @Override
    public void showDetailsPane() {
        // Checking visibility first means showRight is only called when the pane is closed, so a
        // repeated call does nothing.
        if (mThreePane != null && !mThreePane.isRightPaneVisible()) {
            mThreePane.showRight();
        }
    }

    @Override
    public void hideDetailsPane() {
        // The flag is cleared even when there is no layout or the pane is already hidden.
        mIsDetailsFragmentVisible = false;
        if (mThreePane != null && mThreePane.isRightPaneVisible()) {
            mThreePane.hideRight();
        }
    }

    @Override
    public void updateItem(int position, AuctionLotSummaryEntry updatedItem) {
        // The fragment is looked up in its container rather than taken from mLotQueryFragment.
        // When the container is empty, the update is dropped.
        LotQueryFragment fragment = (LotQueryFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
        if (fragment != null) {
            fragment.updateItem(position, updatedItem);
        }
    }

    @Override
    public void createCatalogOptionsMenu(Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.auction_lots_menu, menu);
        // The menu is inflated before the super call and findItem, so both see its items.
        super.createCatalogOptionsMenu(menu);
        if (isDetailsPaneVisible()) {
            MenuItem itemFilter = menu.findItem(R.id.menu_filters);
            if (itemFilter != null) {
                itemFilter.setVisible(false);
            }
        }
    }

    @Override
    public void onSearchViewQueryTextChange(boolean isSubmit, String newText) {
        mActivity.updateJumpToLotPopupText(newText);
    }

    @Override
    public void onSearchClick() {
        mActivity.showJumpToLopPopup();
    }

    @Override
    public void onSearchViewClose() {
        mActivity.hideJumpToLopPopup();
    }

    protected void initLiveSales() {
        boolean isLiveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        // An auction counts as live only when it has a realtime server URL; a null auction is
        // never live.
        boolean isAuctionLive = mAuction != null && mAuction.getRealtimeServerUrl() != null;

        if (isLiveSalesEnabled && isAuctionLive) {
            View view = mActivity.findViewById(R.id.live_now_clickable_badge);
            view.setVisibility(View.VISIBLE);
            // The activity handles the badge's clicks, and the blink animation runs only once the
            // badge has been made visible.
            view.setOnClickListener(mActivity);
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_blink);
            view.startAnimation(myFadeInAnimation);
        }
    }
}
