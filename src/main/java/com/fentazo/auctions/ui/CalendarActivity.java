/*
 * Shows the auction calendar by hosting a classic auction query fragment and reacting to its
 * clicks. An auction marked calendar-only gets an informational dialog instead of its lot list.
 * The past-sales link is logged to analytics before past auctions open.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class CalendarActivity extends MenuDrawerActivity implements ClassicAuctionQueryFragment.Callbacks {

    @Override
    protected int getContentView() {
        return R.layout.activity_calendar;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        // The drawer overlays content only when the static-sidebar resource flag is false for the
        // current configuration.
        boolean displayMenuDrawerAsStaticSidebar = getResources().getBoolean(R.bool.home_menu_static_sidebar);
        return !displayMenuDrawerAsStaticSidebar;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.CALENDAR;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_calendar);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment is created only when the container is empty, because after recreation the
        // fragment manager restores it.
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = ClassicAuctionQueryFragment.createInstance(1);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, fragment);
            ft.commit();
        }
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {
        // Calendar-only auctions are not opened. Instead a dialog appears whose single OK button
        // only dismisses it, and no activity is started.
        if (auction.isCalendarOnly()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(getString(R.string.calendar_dialog_auction_calendar_only))
                    .setNeutralButton(R.string.btnOK, null)
                    .show();
        } else {
            Intent i = new Intent(this, AuctionLotsActivity.class);
            i.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
            startActivity(i);
        }
    }

    @Override
    public void onLearnAboutUsClick() { }

    @Override
    public void onUpcomingAuctionsClick() { }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auctionLotSummaryEntry) {}

    @Override
    public void onSeePastSalesClick() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "PastSales", null);

        Intent i = new Intent(this, PastAuctionsActivity.class);
        startActivity(i);
        // Zero animation ids turn off both the enter and exit transitions for this switch.
        overridePendingTransition(0, 0);
    }

}
