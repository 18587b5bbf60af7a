/*
 * Hosts the browse screen, a category list fragment whose callbacks open other activities. Picking
 * a category builds an upcoming-lots query URL filtered to that single category and opens the
 * two-pane catalog with it. Picking a classic auction opens its lots, and picking a lot opens item
 * review. Several callbacks required by the implemented interfaces are left empty here.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;

import com.android.volley.VolleyError;
import com.fentazo.auctions.CategoryQueryFragment;
import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;

import java.util.ArrayList;

/**
 * Browse Activity
 */
public class BrowseActivity extends MenuDrawerActivity
    implements
        ClassicAuctionQueryFragment.Callbacks,
        CategoryQueryFragment.Callbacks,
        LotQueryFragment.Callbacks {

    @Override
    protected int getContentView() {
        return R.layout.activity_browse;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        // Overlays the drawer only when the home_menu_static_sidebar resource is false. Resource
        // qualifiers can give that flag different values per device configuration.
        boolean displayMenuDrawerAsStaticSidebar = getResources().getBoolean(
                R.bool.home_menu_static_sidebar);
        return !displayMenuDrawerAsStaticSidebar;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.BROWSE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_browse);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the category list, so one is added only
        // into an empty container; otherwise a second copy would stack.
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        if (fragment == null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, CategoryQueryFragment.createInstance());
            ft.commit();
        }
    }

    @Override
    public void onAuctionItemClick(int position, AuctionSummaryEntry auction) {
    }

    @Override
    public void onCategoryClick(int position, CategorySummaryEntry item,
            SparseBooleanArray selectedItems) {

        // The query starts from the upcoming-lots URL and carries a one-element category list
        // holding just the clicked item. The selectedItems argument is not read.
        AuctionsApiUrlParamBuilder builder =
                new AuctionsApiUrlParamBuilder(AuctionsApiURLs.getUpcomingLotsURL());
        ArrayList<CategorySummaryEntry> categories = new ArrayList<CategorySummaryEntry>();
        categories.add(item);
        builder.setCategories(categories);

        Intent i = new Intent(this, CatalogTwoPaneActivity.class);
        i.putExtra(CatalogTwoPaneActivity.ARG_TITLE, item.getName());
        // The lots mode depends on the build rule: 200 when headers are shown for past auction
        // lots, otherwise 1.
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_MODE,
                DefaultBuildRules.getInstance().showsHeaderForPastAuctionLots()
                ? 200
                : 1);
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_TYPE,
                CatalogTwoPaneActivity.LotsType.BROWSE.getValue());
        // The catalog receives what to load as this built URL string and shows the category name
        // as its title.
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_URL, builder.build());
        startActivity(i);
    };

    @Override
    public void onCategoryListEmpty() { }

    @Override
    public void onCategoryQueryError(VolleyError error) { }

    @Override
    public void onLearnAboutUsClick() { }

    @Override
    public void onSeePastSalesClick() { }

    @Override
    public void onUpcomingAuctionsClick() { }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auctionLotSummaryEntry) {

        // The auction is passed under the literal key "key_auction", which the receiving activity
        // must read with the same string.
        Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        intent.putExtra("key_auction", auctionLotSummaryEntry);
        startActivity(intent);
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {
        Intent i = new Intent(this, AuctionLotsActivity.class);
        i.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
        startActivity(i);

    }

    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry item) {
        // Null items are ignored. Otherwise item review opens in single-pane mode, flagged as a
        // lot item.
        if (item != null) {
            Intent i = new Intent(this, ItemReviewSinglePaneActivity.class);
            i.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
            i.putExtra(LotItemReviewFragment.ARG_LOT_ITEM, item);
            startActivity(i);
        }

    }

}
