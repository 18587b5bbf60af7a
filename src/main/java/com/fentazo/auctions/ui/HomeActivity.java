/*
 * Home screen that hosts a ClassicAuctionQueryFragment beside the menu drawer and routes the
 * fragment's callbacks to other screens. onCreate places the fragment once, onResume asks it to
 * refresh its adapter, and the refresh menu item reloads it. Clicking a classic auction opens its
 * lots, a flash auction item opens the review screen, and view bids opens the user's bids in
 * upcoming or past mode. See past sales calls showPastSales.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.FlashAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * Home activity, is combination of Classic auction query and menu drawer.
 */
public class HomeActivity extends MenuDrawerActivity implements
        ClassicAuctionQueryFragment.Callbacks,
        FlashAuctionQueryFragment.Callbacks {

    public static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        // The drawer overlays the content unless the resource asks for a static sidebar; for
        // example, true there gives false here.
        final boolean displayMenuDrawerAsStaticSidebar = getResources().getBoolean(R.bool.home_menu_static_sidebar);
        return !displayMenuDrawerAsStaticSidebar;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.UPCOMING_AUCTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_upcoming_sales);

        FragmentManager fm = getSupportFragmentManager();

        // Init home screen fragment.
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        // The fragment is created only when the container is empty, since a recreated activity
        // gets it restored.
        if (fragment == null) {
            fragment = ClassicAuctionQueryFragment.createInstance(3);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            ft.add(R.id.fragment, fragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment =getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Only a classic query fragment is refreshed; any other fragment, or an empty container,
        // is left alone.
        if(fragment instanceof ClassicAuctionQueryFragment){
            ((ClassicAuctionQueryFragment) fragment).refreshAdapter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.default_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case R.id.menu_search:
                AnalyticsUtils.getInstance().trackEvent("UI",
                        "ActionBar", "Search", null);
                // Returning false leaves the item unconsumed, so normal menu processing continues
                // after the event is logged.
                isConsumed = false;
                break;

            case R.id.menu_refresh:
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (fragment instanceof ClassicAuctionQueryFragment) {
                    ((ClassicAuctionQueryFragment) fragment).refresh();
                }
                // The item counts as consumed even when the container holds no classic fragment.
                isConsumed = true;
                break;

            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {
        // A null auction is ignored, with no tracking and no navigation.
        if (auction != null) {
            AnalyticsUtils.getInstance().trackBrowseUpcomingSaleEvent(auction.getId());

            Intent intent = new Intent(this, AuctionLotsActivity.class);
            intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
            startActivity(intent);
        }
    }

    @Override
    public void onFlashAuctionItemClick() {
        Intent intent = new Intent(this, ItemReviewSinglePaneActivity.class);

        intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE,
                ItemReviewBaseActivity.ARG_ITEM_TYPE_FLASH_AUCTION);

        startActivity(intent);
    }

    @Override
    public void onUpcomingAuctionsClick() {
    }

    @Override
    public void onSeePastSalesClick() {
        showPastSales();
    }

    @Override
    public void onLearnAboutUsClick() {
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auction ) {
        Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        // The auction must not be null; its isUpcoming flag picks the bids mode, so a past auction
        // gets MODE_PAST. The keys here are plain strings, not constants.
        intent.putExtra("mode", auction.isUpcoming() ? UserAuctionBidsActivity.MODE_UPCOMING : UserAuctionBidsActivity.MODE_PAST);
        intent.putExtra("key_auction", auction);
        startActivity(intent);
    }

    @Override
    protected boolean isHomeActivity() {
        // Marks this activity as the home screen for the base class.
        return true;
    }
}
