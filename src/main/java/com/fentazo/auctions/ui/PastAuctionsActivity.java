/*
 * Lists past auctions through a ClassicAuctionQueryFragment created with mode 2 and answers its
 * callbacks. Those callbacks open a lot catalog, a user's bids, the about page or a fresh copy of
 * this screen. onCreate adds the fragment only when the container is empty, so a recreated
 * activity keeps the restored fragment instead of stacking a second one.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * The {@link android.app.Activity} which drives where the uses can view list of past auctions
 */
public class PastAuctionsActivity extends MenuDrawerActivity
                                  implements ClassicAuctionQueryFragment.Callbacks {

    public static final String TAG = PastAuctionsActivity.class.getSimpleName();

    @Override
    protected int getContentView() {
        return R.layout.activity_past_auctions;
    }

    /**
     * Returns false when the resources mark the menu as a static sidebar, and true otherwise.
     */
    @Override
    protected boolean shouldOverlayMenuDrawer() {

        final boolean staticSlidebarMode =
                getResources().getBoolean(R.bool.home_menu_static_sidebar);

        // WHEN the sidebar menu is displayed as a static view NEED to move the main content container over
        return !staticSlidebarMode;
    }

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerActivity.MenuDrawerOption.PAST_AUCTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_past_auctions);

        final FragmentManager fm = getSupportFragmentManager();
        // A fragment restored after a configuration change is found here, so none is added twice.
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        if (fragment == null) {

            fragment = ClassicAuctionQueryFragment.createInstance(2);

            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, fragment);
            ft.commit();
        }
    }

    /**
     * Opens the catalog in past-lots mode. The title is the lot-count format filled with the
     * auction's lot count, for example 42. The lots mode is 200 when the build shows a header for
     * past lots and 1 otherwise, and the lot URL and the auction itself are passed along.
     */
    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {

        final Intent i;
        i = new Intent(this, CatalogTwoPaneActivity.class);
        i.putExtra(CatalogTwoPaneActivity.ARG_TITLE, String.format( getString( R.string
                .activity_lots_number_title ), auction.getLotCount() ));
        i.putExtra(
                CatalogTwoPaneActivity.ARG_LOTS_MODE,
                DefaultBuildRules.getInstance().showsHeaderForPastAuctionLots()
                        ? 200
                        : 1);
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_TYPE, CatalogTwoPaneActivity.LotsType.PAST.getValue());
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_URL, auction.getLotUrl());
        i.putExtra(CatalogTwoPaneActivity.ARG_AUCTION, auction);
        startActivity(i);
    }

    @Override
    public void onLearnAboutUsClick() {
        showAboutUs();
    }

    /**
     * Has no action on this screen.
     */
    @Override
    public void onUpcomingAuctionsClick() {
    }

    /**
     * Passes the auction under "key_auction" with mode 1.
     */
    @Override
    public void onViewBidsClick(AuctionSummaryEntry auctionLotSummaryEntry) {
        final Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        intent.putExtra("key_auction", auctionLotSummaryEntry);
        intent.putExtra("mode", 1);
        startActivity(intent);
    }

    /**
     * Logs the navigation event, then starts another instance of this same activity.
     */
    @Override
    public void onSeePastSalesClick() {

        AnalyticsUtils.getInstance().trackEvent(
                "UI",
                "NavigationMenu",
                "PastSales",
                null);

        final Intent i = new Intent(this, PastAuctionsActivity.class);
        startActivity(i);

        // force no animation
        overridePendingTransition(0, 0);
    }
}
