/*
 * Shared base for screens that list auction lots. It reads the auction from the launching intent,
 * keeps the search filter parameters and the last selected lot, and handles the list callbacks
 * from LotQueryFragment. Lot clicks open ItemReviewSinglePaneActivity, and the filters menu opens
 * SearchFiltersActivity, whose returned parameters flow back through onActivityResult into the
 * onSearchFiltersApplied hook. Watch toggles go to the application's LotController; its success or
 * failure events arrive on the main thread and update the item's flag and its list row. Subclasses
 * supply the menu and the details pane behaviour, while selection, filters and the jump-to-lot URL
 * are kept across recreation in the saved state bundle.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.ui.widget.JumpToLotPopup;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.Prefs;
import com.fentazo.auctions.util.SearchFilterParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Iterator;

/**
 * Subclasses decide how the details pane is shown and hidden; the Back and Up handling here both
 * consult isDetailsPaneVisible to choose between closing the pane and leaving the screen.
 */
public abstract class CatalogBaseActivity extends ItemReviewBaseActivity implements
        LotQueryFragment.Callbacks, LotQueryFragment.PlaceBidCallbacks, LotQueryFragment.WatchLotItemCallback {

    public static final String TAG = CatalogBaseActivity.class.getSimpleName();

    public static final int ARG_ITEMREVIEW_REQUEST = 1222;

    public static final String ARG_AUCTION = TAG + ".auction";
    protected static final int REQUEST_SEARCH_FILTERS = 300;
    public static final String EXTRA_FILTER_PARAMS = TAG + ".filterParams";

    private static final String EXTRA_LAST_LOT_ITEM_SELECTED_POS = TAG + ".lastLotItemPos";
    private static final String EXTRA_LAST_LOT_ITEM_SELECTED = TAG + ".lastLotItem";
    private static final int FRAGMENT_LOT_DETAILS_REF = R.id.fragmentDetails;
    private static final String EXTRA_JUMPTOLOT = TAG + ".jumpToLotUrl";

    protected AuctionSummaryEntry mAuction;
    /**
     * -1 means no lot has been selected yet, and it is also the fallback when restored state holds
     * no position.
     */
    protected int mLastItemSelectedPos = -1;
    protected AuctionLotSummaryEntry mLastItemSelected;
    private String mJumpToLotRequestUrl;
    private SearchFilterParameters mSearchFilterParams;
    private AuctionsApi mAuctionsApi;

    private JumpToLotPopup jumpToLotPopup;
    private Crouton mCrouton;

    /**
     * Only onPlaceBidItemClick sets this, and getAuctionLotSummaryEntry hands it to the bid flow.
     */
    protected AuctionLotSummaryEntry mPlaceBidItemSelected;

    @Override
    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        return mPlaceBidItemSelected;
    }

    protected int getDetailsFragmentViewId() {
        return FRAGMENT_LOT_DETAILS_REF;
    }

    protected LotQueryFragment getLotQueryFragment() {
        return (LotQueryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
    }

    @Override
    public LotItemReviewFragment getLotItemReviewFragment() {
        return (LotItemReviewFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentDetails);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras may be absent, in which case mAuction stays null and the null checks below and in
        // the filters menu skip the auction-specific settings.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mAuction = args.getParcelable(ARG_AUCTION);
        }

        // Filters start empty except for the currency, which is taken from the auction when there
        // is one.
        mSearchFilterParams = new SearchFilterParameters();
        if (mAuction != null) {
            mSearchFilterParams.setCurrency(mAuction.getCurrencyCode());
        }

        // The API client uses the application's shared Volley request queue instead of creating
        // its own.
        RequestQueue requestQueue = ((BaseApplication) getApplication()).getRequestQueue();
        mAuctionsApi = new AuctionsApi(requestQueue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with data is taken as a filter result: its parameters replace the current ones
        // and are then handed to onSearchFiltersApplied.
        if (data != null) {
            mSearchFilterParams = data.getParcelableExtra(SearchFiltersActivity.ARG_FILTER_PARAMS);
            onSearchFiltersApplied(mSearchFilterParams);
        }
    }

    /**
     * Has no default behaviour; subclasses use it to rebuild their query from the new parameters.
     */
    protected void onSearchFiltersApplied(SearchFilterParameters searchFilterParameters) {
    }

    @Override
    public final boolean createOptionsMenu(Menu menu) {
        boolean result = false;
        boolean createdMenu = createCatalogOptionsMenu(menu);

        if (createdMenu) {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            if (menuRefresh != null) {
                menuRefresh.setVisible(false);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean onOptionsItemSelected;
        switch (id) {
            // If the details pane is open, Up closes it the same way Back does. Otherwise an
            // enabled drawer indicator gets the superclass handling, and without one the screen
            // navigates up.
            case android.R.id.home:
                if (isDetailsPaneVisible()) {
                    onBackPressed();
                } else {
                    if (isActionBarDrawerIndicatorEnabled()) {
                        // Breaking out here returns the superclass result instead of the true that
                        // is set below.
                        onOptionsItemSelected = super.onOptionsItemSelected(item);
                        break;
                    } else {
                        navigateUp();
                    }
                }
                onOptionsItemSelected = true;
                break;

            case R.id.menu_filters:
                // The filters screen receives the current parameters, tagged with the auction id
                // and whether the auction is timed.
                Intent i = new Intent(this, SearchFiltersActivity.class);
                if (mAuction != null) {
                    mSearchFilterParams.setAuctionID(mAuction.getId());
                    mSearchFilterParams.setIsTimedAuction(mAuction.isTimedAuction());
                    // Special filters case, when lot list belongs to a closed Timed auction, so init filter sorting with "Time left"
                    if (mAuction.isTimedAuction() && mAuction.isAuctionClosed()) {
                        // This replaces any sort chosen earlier, every time the filters are opened
                        // for such an auction.
                        mSearchFilterParams.setSortBy(SearchFilterParameters.SORT_BY_TIME_LEFT);
                    }
                }
                i.putExtra(SearchFiltersActivity.ARG_FILTER_PARAMS, mSearchFilterParams);
                startActivityForResult(i, REQUEST_SEARCH_FILTERS);

            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
        }

        return onOptionsItemSelected;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the details pane and clears the list selection, so it takes a
        // second Back to leave the screen.
        if (isDetailsPaneVisible()) {
            hideDetailsPane();
            LotQueryFragment fragment = getLotQueryFragment();
            if (fragment != null) {
                fragment.clearSelectedItem();
            }
        } else {
            super.onBackPressed();
        }
    }

    protected abstract boolean createCatalogOptionsMenu(Menu menu);

    protected abstract boolean isMultiPane();

    protected abstract void hideDetailsPane();

    protected abstract void showDetailsPane();

    protected abstract boolean isDetailsPaneVisible();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys mirror the ones read in onRestoreInstanceState, so a new field must be
        // written in both places.
        outState.putInt(EXTRA_LAST_LOT_ITEM_SELECTED_POS, mLastItemSelectedPos);
        outState.putParcelable(EXTRA_LAST_LOT_ITEM_SELECTED, mLastItemSelected);
        outState.putParcelable(EXTRA_FILTER_PARAMS, mSearchFilterParams);
        outState.putString(EXTRA_JUMPTOLOT, mJumpToLotRequestUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // The position defaults to -1 (no selection) when the key is missing, and the
            // parcelables come back null in the same case.
            mLastItemSelectedPos = savedInstanceState.getInt(EXTRA_LAST_LOT_ITEM_SELECTED_POS, -1);
            mLastItemSelected = savedInstanceState.getParcelable(EXTRA_LAST_LOT_ITEM_SELECTED);
            mSearchFilterParams = savedInstanceState.getParcelable(EXTRA_FILTER_PARAMS);
            mJumpToLotRequestUrl = savedInstanceState.getString(EXTRA_JUMPTOLOT);
        }
    }

    @Override
    public void onAuctionItemClick(int position, AuctionSummaryEntry entry) {
        if (entry != null) {
            Intent i = new Intent(this, AuctionLotsActivity.class);
            i.putExtra(AuctionLotsActivity.ARG_AUCTION, entry);
            startActivity(i);
        }
    }

    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry item) {
        if (item != null) {
            // Remembered so that onLotWatchStatusChanged can later update this row at this
            // position.
            mLastItemSelectedPos = position;
            mLastItemSelected = item;

            getSupportFragmentManager();

            // isPast becomes true only when a list fragment exists and its mode is 8. It is passed
            // to the review screen under the ".isPast" extra key.
            boolean isPast = false;

            LotQueryFragment lotQueryFragment = getLotQueryFragment();
            if (lotQueryFragment != null) {
                if (getLotQueryFragment().getMode() == 8) {
                    isPast = true;
                } else {
                    isPast = false;
                }
            }

            Intent i = new Intent(this, ItemReviewSinglePaneActivity.class);
            i.putExtra(ARG_ITEM_TYPE, ARG_ITEM_TYPE_LOT);
            i.putExtra(LotItemReviewFragment.ARG_LOT_ITEM, item);
            i.putExtra(".isPast", isPast);
            startActivityForResult(i, ARG_ITEMREVIEW_REQUEST);
        }
    }

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item) {
        // Unlike a lot click, this also records the bid target that getAuctionLotSummaryEntry
        // returns, and then delegates to placeBidClick.
        mPlaceBidItemSelected = item;
        mLastItemSelectedPos = position;
        mLastItemSelected = item;
        placeBidClick(item, false);
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry item) {
        // convert the list position back to the original position
        int originalPosition = position - getLotQueryFragment().getPositionOffset(position);
        // The subtracted offset comes from the fragment. For example, position 7 with an offset of
        // 2 stores 5, which is the index the watch events later hand back to updateLotWatchStatus.
        mLastItemSelectedPos = originalPosition;
        mLastItemSelected = item;
        LotController lotController = ((BaseApplication)getApplication()).getLotController();
        
        // The request is the opposite of the current flag. The item and its row change only when a
        // success or failure event arrives.
        if(!mLastItemSelected.isWatched()) {
            lotController.watchItem(item, originalPosition);
        } else {
            lotController.unwatchItem(item, originalPosition);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LotQueryResponseEvent event) {
        QueryInfo queryInfo = event.getQueryInfo();

        int pageOffset = queryInfo.getPageStartOffset();
        // Only the first page of a query (page start offset 0) triggers the tablet auto-selection
        // of the first lot; later pages leave the selection as it is.
        if (pageOffset == 0) {
            if (isTablet()) {
                // auto load item review for first lot item on list
                Iterator<AuctionLotSummaryEntry> lotSummaryEntryIterator = event.getLots().iterator();
                if (lotSummaryEntryIterator.hasNext()) {
                    onLotItemClick(0, lotSummaryEntryIterator.next());
                }
            }
        }
    }

    public void onEventMainThread(WatchItemSuccessEvent event) {
        // On success the item's flag is set to the state the request asked for, and its row is
        // refreshed at the original position.
        String url = event.getWatchUrl();
        LogUtil.LOGD(TAG, "(%s) WatchItemSuccessResponse", url);
        updateLotWatchStatus(event.isWatching(), event.getAuctionLotSummaryEntry(), event.getOriginalPosition());
    }

    public void onEventMainThread(WatchItemFailedEvent event) {
        // On failure the negation of the requested state is applied, which puts the flag back to
        // what it was before the request.
        String url = event.getWatchUrl();
        LogUtil.LOGD(TAG, "(%s) WatchItemErrorResponse" , url);
        updateLotWatchStatus(!event.isWatching(), event.getAuctionLotSummaryEntry(), event.getOriginalPosition());
    }

    /**
     * Default Up navigation goes to the parent activity within the same task; subclasses may
     * override it.
     */
    protected void navigateUp() {
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected void onLotWatchStatusChanged(MenuItem item, boolean watched) {
        super.onLotWatchStatusChanged(item, watched);
        updateLotWatchStatus(watched, mLastItemSelected, mLastItemSelectedPos);
    }

    /**
     * Does nothing when there is no list fragment or no item. Otherwise it changes the item's
     * watched flag and asks the fragment to redraw the row at positionOnList.
     */
    private void updateLotWatchStatus(boolean watched, AuctionLotSummaryEntry item, int positionOnList) {

        LotQueryFragment lotQueryFragment = getLotQueryFragment();
        if (lotQueryFragment != null && item != null) {
            item.setItemIsWatched(watched);
            lotQueryFragment.updateItem(positionOnList, item);
        }
    }

    /**
     * Only builds the popup and wires its click to jump the list to the entered lot number;
     * showJumpToLopPopup displays it. Without the build rule the popup stays null, and the show
     * and update methods then do nothing.
     */
    public void showJumpToLotOverlayIfNeeded() {

        DefaultBuildRules buildRules = DefaultBuildRules.getInstance();
        if (buildRules.isJumpToLotEnabled()) {
            jumpToLotPopup = new JumpToLotPopup(this);
            jumpToLotPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLotQueryFragment().jumpToLot(jumpToLotPopup.getLotNumber(),mAuction);
                }
            });
        }
    }

    public void showLotsOverlay() {

        DefaultBuildRules buildRules = DefaultBuildRules.getInstance();
        if (buildRules.isJumpToLotEnabled()) {
            // A preference flag limits the overlay to a single showing: it is set right after the
            // overlay activity starts, so later calls skip it.
            SharedPreferences prefs = Prefs.get(this);
            boolean overlayVisible = prefs
                    .getBoolean("pref_overlay_has_shown_auction_lots_jump_to_lot", false);

            if (!overlayVisible) {
                Intent i = new Intent(CatalogBaseActivity.this, OverlayActivity.class);
                startActivity(i);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pref_overlay_has_shown_auction_lots_jump_to_lot", true);
                editor.apply();
            }
        }
    }

    public void updateJumpToLotPopupText(String url) {
        // Ignored until showJumpToLotOverlayIfNeeded has created the popup.
        if (jumpToLotPopup != null) {
            jumpToLotPopup.parseText(url);
        }
    }

    public void showJumpToLopPopup() {
        if (jumpToLotPopup != null) {
            // The crouton is built once with infinite duration and reused on later shows.
            // hideJumpToLopPopup sets it to null, so the next show builds a new one.
            if (mCrouton == null) {
                Configuration configuration = new Configuration.Builder()
                        .setDuration(Configuration.DURATION_INFINITE)
                        .build();
                mCrouton = Crouton.make(this, jumpToLotPopup, R.id.croutonContainer)
                        .setConfiguration(configuration);
            }
            mCrouton.show();
        }
    }

    public void hideJumpToLopPopup() {
        if (mCrouton != null) {
            mCrouton.hide();
            mCrouton = null;
        }
    }

    @Override
    protected AuctionSummaryEntry getAuction() {
        return mAuction;
    }
}
