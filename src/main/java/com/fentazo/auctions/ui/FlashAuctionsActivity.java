/*
 * Lists flash auctions and opens an item's review when one is clicked, using a two-pane layout on
 * tablets and a separate activity elsewhere. onCreate picks the layout from the isTablet resource
 * and places a FlashAuctionQueryFragment in the matching container. The fragment calls back
 * onFlashAuctionItemClick, which on tablets adds the review fragment to the right pane once and
 * reveals it. Back first closes an open right pane before leaving the activity.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.FlashAuctionItemReviewFragment;
import com.fentazo.auctions.FlashAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.ui.widget.DualPaneLayout;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class FlashAuctionsActivity extends MenuDrawerActivity implements FlashAuctionQueryFragment.Callbacks {

    /**
     * Decides the click path in onFlashAuctionItemClick; mDualPaneLayout is set only when this is
     * true.
     */
    private boolean mIsTablet;
    private DualPaneLayout mDualPaneLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_flash_auctions;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.FLASH_AUCTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsTablet = getResources().getBoolean(R.bool.isTablet);
        if (mIsTablet) {
            mDualPaneLayout = (DualPaneLayout) findViewById(R.id.dualPane);

            initializeDualPaneFragment();
        } else {
            initializeSinglePaneFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // On phones the layout is null, so back always falls through to the default behaviour.
        if (mDualPaneLayout != null && mDualPaneLayout.isRightPaneVisible()) {
            mDualPaneLayout.hideRight();
        } else {
            super.onBackPressed();
        }
    }

    private void initializeSinglePaneFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager restores the fragment, so one is created only if
        // the container is empty.
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = new FlashAuctionQueryFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, fragment);
            ft.commit();
        }
    }

    private void initializeDualPaneFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // Uses the same once-only placement as the single pane, but into the dual pane's list
        // container.
        Fragment fragment = fm.findFragmentById(R.id.fragmentList);
        if (fragment == null) {
            fragment = new FlashAuctionQueryFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragmentList, fragment);
            ft.commit();
        }
    }

    @Override
    public void onFlashAuctionItemClick() {
        if (mIsTablet) {
            FragmentManager fm = getSupportFragmentManager();

            Fragment fragment = fm.findFragmentById(R.id.fragmentDetails);

            // The review fragment is added only when the details container does not already hold
            // one, so repeated clicks reuse it and only reveal the pane.
            if (!(fragment instanceof FlashAuctionItemReviewFragment)) {

                fragment = new FlashAuctionItemReviewFragment();

                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragmentDetails, fragment);
                ft.commit();
            }

            mDualPaneLayout.showRight();
        } else {
            // Phones open the review as its own activity, marked as a flash auction item.
            Intent intent = new Intent(this, ItemReviewSinglePaneActivity.class);

            intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE,
                    ItemReviewBaseActivity.ARG_ITEM_TYPE_FLASH_AUCTION);

            startActivity(intent);
        }
    }
}
