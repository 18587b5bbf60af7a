/*
 * Shows an auction's lot catalog. It reads the title, lots mode, lots type and lots URL from the
 * launching intent's extras, then hosts a LotQueryFragment built from the URL and mode. On tablets
 * a DualPaneLayout holds a details pane, and opening or closing it switches the action bar between
 * the catalog title with the drawer indicator and a details look without it; on other devices the
 * drawer indicator is off from the start. For past lots the jump-to-lot overlays appear on create,
 * and a jump-to-lot menu item expands the search view, whose callbacks drive the jump-to-lot
 * popup. Opening and closing panes reports analytics views.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.ui.widget.DualPaneLayout;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.DefaultBuildRules;

/**
 * Auction catalog with the support of single pane and two pane mode.
 */
public class CatalogTwoPaneActivity extends CatalogBaseActivity {

    public static final String TAG = CatalogTwoPaneActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate; each is the simple class name plus a suffix.
     */
    public static final String ARG_TITLE = TAG + ".title";
    public static final String ARG_LOTS_MODE = TAG + ".lotsMode";
    public static final String ARG_LOTS_TYPE = TAG + ".lotsType";
    public static final String ARG_LOTS_URL = TAG + ".lotsUrl";

    /**
     * Specifies the types of lots: past, browse.
     */
    public enum LotsType {
        PAST(1),
        BROWSE(2);

        private int value;

        LotsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps an int extra back to a type: 1 gives PAST, 2 gives BROWSE, and anything else gives
         * null, including the 0 that Bundle.getInt returns for a missing key.
         */
        public static LotsType fromInt(int value) {
            LotsType result;

            switch (value) {
                case 1:
                    result = PAST;
                    break;
                case 2:
                    result = BROWSE;
                    break;
                default:
                    result = null;
                    break;
            }

            return result;
        }
    }

    /**
     * Set only on tablets and null elsewhere, which makes isDetailsPaneVisible false and makes the
     * show and hide calls skip the layout.
     */
    private DualPaneLayout mDualPane;


    private String mTitle;
    private int mLotsMode;
    private LotsType mLotsType;
    private String mLotsUrl;

    /**
     * Menu kept from createCatalogOptionsMenu so the jump-to-lot item can find and expand the
     * search item; it is null until the menu is created.
     */
    private Menu mActionBarMenu;

    @Override
    protected int getContentView() {
        return R.layout.activity_catalog_twopane;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before initializeLotQueryFragment, which builds the fragment from
        // mLotsMode and mLotsUrl; with no extras these stay 0 and null, and mLotsType stays null.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mTitle = args.getString(ARG_TITLE);
            if (mTitle != null) {
                setTitle(mTitle);
            }

            mLotsMode = args.getInt(ARG_LOTS_MODE);
            mLotsType = LotsType.fromInt(args.getInt(ARG_LOTS_TYPE));
            mLotsUrl = args.getString(ARG_LOTS_URL);
        }

        initializeLotQueryFragment();

        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            mDualPane = (DualPaneLayout) findViewById(R.id.multiPane);
            mDualPane.setListener(new DualPaneLayout.OnRightPaneStateChangedListener() {
                @Override
                public void onRightPaneStateChanged(int state) {
                    // State 0: the right pane is hidden, restore the catalog action bar.
                    if (state == 0) {

                        if (mTitle != null) {
                            setTitle(mTitle);
                        }

                        getSupportActionBar().setSubtitle(null);
                        setActionBarDrawerIndicatorEnabled(true);

                    } else {
                        setActionBarDrawerIndicatorEnabled(false);
                    }

                    invalidateOptionsMenu();
                }
            });
        }
        else {
            setActionBarDrawerIndicatorEnabled(false);
        }


        // Only PAST shows the overlays; a null type from an unknown value shows none.
        if (mLotsType == LotsType.PAST) {
            showJumpToLotOverlayIfNeeded();
            showLotsOverlay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Picks which screen to report each time the activity becomes visible, based on whether
        // the details pane is open.
        if (isDetailsPaneVisible()) {
            trackDetailsView();
        } else {
            trackCatalogView();
        }
    }

    /**
     * Init catalog fragment with lots.
     */
    protected void initializeLotQueryFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // The fragment manager restores the fragment after recreation, so a new one is added only
        // when none exists, which avoids a duplicate.
        Fragment fragment = fm.findFragmentById(R.id.fragmentLotQuery);
        if (fragment == null) {

            // Past lots are queried with mode 8, any other mode is passed through.
            int lotsModeValue = (mLotsMode == LotsType.PAST.getValue())
                    ? 8 : mLotsMode;

            // For example, mLotsMode 1, which equals PAST's value, becomes 8, while mode 2 is
            // passed unchanged.
            fragment = LotQueryFragment.createInstance(mLotsUrl, lotsModeValue);

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            ft.add(R.id.fragmentLotQuery, fragment);
            ft.commit();
        }
    }

    @Override
    protected boolean isMultiPane() {
        // Read from a resource separate from the isTablet flag used in onCreate.
        return getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

   @Override
    protected boolean isDetailsPaneVisible() {
        return mDualPane != null
                && mDualPane.isRightPaneVisible();
    }

    @Override
    protected void showDetailsPane() {
        // Tracking runs even when there is no dual pane layout.
        if (mDualPane != null) {
            mDualPane.showRight();
        }
        trackDetailsView();
    }

    @Override
    protected void hideDetailsPane() {
        if (mDualPane != null) {
            mDualPane.hideRight();
        }
        trackCatalogView();
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog_two_pane_menu, menu);

        // Jump to lot shows only when the build rules enable it and the lots are PAST; otherwise
        // the item is hidden if the inflated menu contains it.
        final boolean showJumpToLot = DefaultBuildRules.getInstance().isJumpToLotEnabled()
                && mLotsType == LotsType.PAST;
        if (!showJumpToLot) {
            final MenuItem jumpToLotItem = menu.findItem(R.id.menu_jump_to_lot);
            if (jumpToLotItem != null) {
                jumpToLotItem.setVisible(false);
            }
        }

        mActionBarMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {

            // Opens the search action view instead of a separate screen; the item counts as
            // handled even when the menu or the search item is missing.
            case R.id.menu_jump_to_lot:
                if (mActionBarMenu != null) {
                    final MenuItem searchItem = mActionBarMenu.findItem(R.id.menu_search);
                    if (searchItem != null) {
                        searchItem.expandActionView(); // SearchView;onActionViewExpanded will be notified.
                    }
                }

                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    protected void onSearchViewQueryTextChange(boolean isIconified, String newText) {
        updateJumpToLotPopupText(newText);
    }

    @Override
    protected void onSearchClick() {
        showJumpToLopPopup();
    }

    @Override
    protected void onSearchViewClose() {
        hideJumpToLopPopup();
    }

    @Override
    protected void navigateUp() {
        // Up behaves exactly like back, so it also goes through any back handling in the base
        // class.
        onBackPressed();
    }

    /**
     * Track catalog view.
     */
    protected void trackCatalogView() {
        // Only mode 1 is reported, the same number as PAST's value; other modes send no analytics
        // view.
        if (mLotsMode == 1) {
            AnalyticsUtils.getInstance().trackView("PastAuctionLotsScreen");
        }
    }

    /**
     * Track details view.
     */
    protected void trackDetailsView() {

    }
}
