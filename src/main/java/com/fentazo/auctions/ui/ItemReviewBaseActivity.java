package com.fentazo.auctions.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fentazo.auctions.FlashAuctionItemReviewFragment;
import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.ArrayList;

/**
 * Base class for an item review activity.
 */
public abstract class ItemReviewBaseActivity extends MenuDrawerActivity
        implements LotItemReviewFragment.ItemReviewCallbacks {
    public static final String TAG = ItemReviewBaseActivity.class.getSimpleName();

    public static final String ARG_ITEM_TYPE =  TAG +".ItemType";

    /**
     * The item type values are the tags of the matching review fragments.
     */
    public static final String ARG_ITEM_TYPE_LOT = LotItemReviewFragment.TAG;
    public static final String ARG_ITEM_TYPE_FLASH_AUCTION = FlashAuctionItemReviewFragment.TAG;

    /**
     * These request codes tell the two results apart in onActivityResult and must stay distinct.
     */
    public static final int ARG_PLACEBID_REQUEST = 122;
    public static final int ARG_AUTH_REQUEST = 123;

    protected SearchView mSearchView;

    /**
     * Window features have to be requested before any content is added to the window, so this call
     * must stay ahead of super.onCreate, which may set the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // enable the support ActionBar "Progress Bar"
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses may override this; the base implementation returns null.
     */
    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        return null;
    }

    /**
     * Returns the current lot summary to the caller before finishing.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // The caller reads the result under this key. The value is null unless a subclass
        // overrides getAuctionLotSummaryEntry().
        bundle.putParcelable(".auctionLotSummaryEntry", getAuctionLotSummaryEntry());

        final Intent data = new Intent();
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    /**
     * This may return null, and every caller in this class checks for that.
     */
    public abstract LotItemReviewFragment getLotItemReviewFragment();

    protected void initWatchActionBarItem(MenuItem watchActionBarItem) {
        LotItemReviewFragment fragment = getLotItemReviewFragment();
        if (fragment != null) {
            setActionBarItemWatchIcon(watchActionBarItem, fragment.isLotItemWatched());
        }
    }

    private void setActionBarItemWatchIcon(MenuItem watchActionBarItem, boolean isWatched) {
        if (isWatched) {
            watchActionBarItem.setIcon(R.drawable.icon_menu_watched);
        } else {
            watchActionBarItem.setIcon(R.drawable.icon_menu_watch);
        }
    }

    /**
     * Subclass of this activity should rely on this method instead of onCreateOptionsMenu
     * to set up its ActionBar items. If this method returns false, this base class
     * onCreateOptionsMenu() does nothing.
     * @param menu
     * @return true to construct the options menu. false to leave it empty.
     */
    protected boolean createOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // When the subclass returns false, none of the menu setup below runs, and the menu is not
        // shown.
        boolean createdMenu = createOptionsMenu(menu);
        if(createdMenu) {
            final MenuItem watchActionBarItem = menu.findItem(R.id.menu_watch);
            if (watchActionBarItem != null) {
                initWatchActionBarItem(watchActionBarItem);
            }

            // When sharing is enabled, the share icon is shown and the search icon is hidden.
            MenuItem shareActionBarItem = menu.findItem(R.id.menu_share);
            if (shareActionBarItem != null) {
                // Share and search are shown as alternatives. When share is on, search is hidden.
                if (DefaultBuildRules.getInstance().isShareActionBarItemEnabled()) {
                    shareActionBarItem.setVisible(true);
                    MenuItem searchActionBarItem = menu.findItem(R.id.menu_search);
                    if (searchActionBarItem != null) {
                        searchActionBarItem.setVisible(false);
                    }
                } else {
                    shareActionBarItem.setVisible(false);
                }
            }

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final MenuItem searchViewMenu = menu.findItem(R.id.menu_search);
            if (null != searchViewMenu) {
                mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenu);
                // The action view of menu_search must be a support SearchView, otherwise this cast
                // throws.
                mSearchView.setQueryHint(getResources().getString(R.string.actionbar_search_hint));
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // The search widget is collapsed before the results screen opens, so it is
                        // closed on return.
                        searchViewMenu.collapseActionView();

                        // start the search activity if the OK button on the soft keyboard is
                        // clicked
                        Intent intent = new Intent(ItemReviewBaseActivity.this,
                                CatalogResultsActivity.class);
                        // getAuction() returns null in this base class, so the results screen gets
                        // a null auction unless a subclass overrides it.
                        intent.putExtra(CatalogBaseActivity.ARG_AUCTION, getAuction());
                        intent.putExtra(CatalogResultsActivity.ARG_SEARCH_QUERY, query);
                        startActivity(intent);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        ItemReviewBaseActivity.this.onSearchViewQueryTextChange(mSearchView.isIconified(), query);
                        return false;
                    }
                });
                mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // SearchView lost focus - the widget is being closed (by collapse()).
                            ItemReviewBaseActivity.this.onSearchViewClose();
                        } else {
                            // invokes when the SearchView expanded (SearchView has gained focus)
                            ItemReviewBaseActivity.this.onSearchClick();
                        }
                    }
                });
                mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // invokes when the search ActionBar menu icon is clicked
                        ItemReviewBaseActivity.this.onSearchClick();
                    }
                });
            }
        }

        return createdMenu;
    }

    /**
     * SearchView added for the ActionBar:
     * invokes when the text in the filed associated with SearchView value has changed
     * @param isIconified
     * @param query
     */
    protected void onSearchViewQueryTextChange(boolean isIconified, String query) { }

    /**
     * SearchView added for the ActionBar:
     * invokes when the search ActionBar menu icon is clicked
     */
    protected void onSearchClick() { }

    /**
     * SearchView added for the ActionBar:
     * invokes when the SearchView has lost focus - the widget is being closed (by collapse())
     */
    protected void onSearchViewClose() { }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final LotItemReviewFragment fragment = getLotItemReviewFragment();

        switch (item.getItemId()) {
            case R.id.menu_watch:
            {
                if (fragment != null) {
                    // if network connection is available but the user is not logged in then
                    // display the message asking to log in.
                    final boolean isRegistered = AuthController.getInstance().isRegistered();
                    final boolean isConnected = Utils.isNetworkAvailable(this);
                    // The network check comes first, so an offline user sees the network alert
                    // even when not logged in. The login dialog appears only when online but not
                    // registered.
                    if (isRegistered && isConnected) {
                        // The icon is switched to the new state before the fragment is asked to
                        // change, so isLotItemWatched() below still returns the old state and
                        // picks the branch. If the request fails, onWatchLotError invalidates the
                        // menu, and the icon is rebuilt from the fragment's state.
                        onLotWatchStatusChanged(item, !fragment.isLotItemWatched());
                        if (fragment.isLotItemWatched()) {
                            fragment.unwatchItem();

                            AnalyticsUtils.getInstance().trackUnwatchLotEvent();
                        } else {
                            AuctionLotDetailEntry lotDetails = fragment.getItem();
                            if (lotDetails != null) {
                                CroutonWrapper.showText(this, getString(R.string.details_watch_item_success, lotDetails.getTitle()));
                            }
                            fragment.watchItem();

                            AnalyticsUtils.getInstance().trackWatchLotEvent();
                        }
                    } else if (!isConnected) {
                        CroutonWrapper.showAlert(this, R.string.error_no_network);
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error_title_unknown)
                                .setMessage(getString(R.string.dialog_login_required_to_watch))
                                .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent next = new Intent(ItemReviewBaseActivity.this, AuthActivity.class);
                                        next.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                                        // This uses the same request code as startAuthActivity(),
                                        // so onActivityResult handles both paths the same way.
                                        startActivityForResult(next, ARG_AUTH_REQUEST);
                                    }
                                })
                                .setNeutralButton(R.string.btnCancel, null)
                                .show();
                    }
                }

                // The watch click is consumed even when there is no fragment, so it never reaches
                // the superclass.
                return true;
            }

            case R.id.menu_search:
            {
                AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Search", null);
                // Returning false leaves the event unconsumed, so the item's action view still
                // expands normally.
                return false;
            }

            case R.id.menu_share:
            {
                if (fragment != null) {
                    fragment.shareLotItem();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemThumbnailClick(LotImageRecord[] imageRecords, ImageView view, int selectedIndex) {
        // copy the image records into a list for the image review activity
        ArrayList<LotImageRecord> imageRecordsList = new ArrayList<LotImageRecord>(imageRecords.length);
        for (LotImageRecord imageRecord : imageRecords) {
            imageRecordsList.add(imageRecord);
        }

        Intent imageReviewIntent = new Intent(this, ImageReviewActivity.class);
        imageReviewIntent.putExtra(ImageReviewActivity.ARG_IMAGE_RECORDS, imageRecordsList);
        imageReviewIntent.putExtra(ImageReviewActivity.ARG_SELECTED_IMAGE_POS, selectedIndex);

        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        int left = screenLocation[0];
        int width = view.getWidth();

        // here we calculate top position and full actual height of the image.
        Drawable drawable = view.getDrawable();
        // The thumbnail is scaled to the view width, so the full image height can exceed the view.
        // For example, a 300x300 view showing a 600x800 drawable gives a factor of 0.5, a height
        // of 400 and a difference of 100, so top is the view's Y minus 100. This requires a
        // non-null drawable with a positive intrinsic width.
        float scalingFactor = (float) view.getWidth() / drawable.getIntrinsicWidth();
        int height = (int) (drawable.getIntrinsicHeight() * scalingFactor);
        int thumbnailHeightDifference = height - view.getHeight();
        // locationOnScreen[1] is the Y value for the view but the image has the missing
        // difference in height (due to being scaled). So, we offset by this difference.
        int top = screenLocation[1] - thumbnailHeightDifference;
        imageReviewIntent.putExtra("com.fentazo.auctions.leftPos", left);
        imageReviewIntent.putExtra("com.fentazo.auctions.topPos", top);
        imageReviewIntent.putExtra("com.fentazo.auctions.width", width);
        imageReviewIntent.putExtra("com.fentazo.auctions.height", height);
        startActivity(imageReviewIntent);

        // set transition type to no-animation so that the details display contents do not move
        // under the thumbnail bitmap display contents.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDescriptionClick(View view, AuctionLotDetailEntry item) {
        if (item != null) {
            // Create the fragment and show it as a dialog.
            int[] screenLocation = new int[2];
            // Only the Y coordinate is passed, to position the description dialog relative to the
            // tapped view.
            view.getLocationOnScreen(screenLocation);

            android.support.v4.app.DialogFragment newFragment =
                    LotDescriptionFragment.newInstance(item, screenLocation[1]);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onLotDetailResponse(AuctionLotDetailEntry response) {
        // This rebuilds the menu so onCreateOptionsMenu reads the watch state from the freshly
        // loaded lot.
        invalidateOptionsMenu();
    }

    @Override
    public void onLotDetailErrorResponse(Exception error) {
        // The menu is rebuilt on error too, so the watch icon falls back to the fragment's current
        // state.
        invalidateOptionsMenu();
    }

    /**
     * The watch state of this lot has been changed. Sets the icon of the "watch"
     * menu options item; subclasses may override this method.
     *
     * @param watchMenuItem The watch menu option item in the action bar.
     * @param isWatched true if the item is watched; false, otherwise.
     */
    protected void onLotWatchStatusChanged(MenuItem watchMenuItem, boolean isWatched) {
        setActionBarItemWatchIcon(watchMenuItem, isWatched);
    }

    @Override
    public void onWatchLotError(Exception error) {
        CroutonWrapper.showAlert(this, R.string.details_watch_item_error);
        invalidateOptionsMenu();
    }

    @Override
    public void onWatchArtistError(Exception error) {

    }

    @Override
    public void onPlaceBidClick(AuctionLotDetailEntry item, boolean auth) {
        placeBidClick(item, auth);
    }

    @Override
    public void onShowGroupDetailsClick(AuctionLotDetailEntry item) {
        // start an intent to show All active group bid on this item
        final BidEntry bidEntry = item.getBidEntry();

        // first we get the group from the user controller
        // if it doesn't exist yet, which is possible if this isn't your bid group
        // we create a new one
        UserController controller = getUserController();
        // the first registration for this auction is used
        GroupEntry existingGroupEntry = controller.getUserProfile()
                .getRegistrations(item.getAuction().getId())[0].getEitherOr().getGroup(bidEntry.getGroupId());
        GroupEntry selectedGroupEntry = (existingGroupEntry != null ? existingGroupEntry : (new GroupEntry(bidEntry.getGroupId(), "1", 1)));

        Intent detailsIntent = new Intent(this, GroupDetailsActivity.class);
        detailsIntent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", item);
        detailsIntent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", selectedGroupEntry);
        startActivity(detailsIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After login, the fragment is redrawn with its current item so login-dependent parts
        // update, and then subclasses get userLoggedIn().
        if (requestCode == ARG_AUTH_REQUEST && resultCode == Activity.RESULT_OK) {
            LotItemReviewFragment fragment = getLotItemReviewFragment();
            if (fragment != null) {
                AuctionLotDetailEntry item = fragment.getItem();
                fragment.updateUI(item);
            }
            userLoggedIn();
        } else if (requestCode == ARG_PLACEBID_REQUEST && resultCode == RESULT_OK) {
            // A RESULT_OK from the bid screen is assumed to carry an Intent. The lot extra may
            // still be null and is passed on as is.
            AuctionLotSummaryEntry lot = data.getParcelableExtra(PlaceBidBaseActivity.ARG_LOT_SUMMARY);
            if(getLotItemReviewFragment() != null) {
                getLotItemReviewFragment().setItem(lot);
            }
        }
    }

    /**
     * This is a hook called after a successful login from this screen. It does nothing here.
     */
    protected void userLoggedIn() {

    }

    protected AuctionSummaryEntry getAuction() {
        return null;
    }

    protected void checkForUserRegistrationStatus(RegistrationEntry.PendingRegistrationState registrationStatus)
    {
        // A null status throws here. APPROVED, PENDING and NONE all open the bid screen, DECLINED
        // shows the dialog, and any other value does nothing.
        switch(registrationStatus)
        {
            case APPROVED:
            case PENDING:
            case NONE:
            {
                // start place bid activity
                Intent transactActivityIntent = new Intent(ItemReviewBaseActivity.this,
                        PlaceBidActivity.class);
                LotItemReviewFragment fragment = getLotItemReviewFragment();
                AuctionLotDetailEntry detailEntry = null;
                if(fragment != null) {
                    detailEntry = fragment.getItem();
                }

                // The detail entry is preferred. The summary fallback comes from
                // getAuctionLotSummaryEntry(), which returns null in this base class.
                if(detailEntry != null) {
                    transactActivityIntent.putExtra("auction_info",
                            getLotItemReviewFragment().getItem());
                }else {
                    AuctionLotSummaryEntry summaryEntry = getAuctionLotSummaryEntry();
                    transactActivityIntent.putExtra("auction_info",
                            summaryEntry);
                }

                startActivityForResult(transactActivityIntent,ARG_PLACEBID_REQUEST);
                break;
            }

            case DECLINED: {
                showDeclinedRegistrationDialog();
                break;
            }
        }
    }

    protected void showDeclinedRegistrationDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.registration_declined_title)
                .setMessage(getString(R.string.registration_declined_dialog_message,
                                getString(R.string.app_name)))
                .setPositiveButton(R.string.registration_contact_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openContactUsPage();
                    }
                })
                .setNeutralButton(R.string.btnOK, null)
                .show();
    }

    protected void openContactUsPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_contact_us)));
        startActivity(browserIntent);
    }

    protected void startAuthActivity() {
        Intent next = new Intent(this, AuthActivity.class);
        next.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
        startActivityForResult(next, ARG_AUTH_REQUEST);
    }

    /**
     * The order is: logged in, then the bypass flag, then an existing registration, then the
     * unified registration flow or the separate registration screen.
     */
    protected void placeBidClick(AuctionLotSummaryEntry summaryEntry, boolean auth) {
        // User has to be registered first!
        boolean isRegistered = AuthController.getInstance().isRegistered();
        if (isRegistered) {
            // 1. Check if there is an active registration already
            String auctionId = summaryEntry.getAuction().getId();
            UserController userController = getUserController();

            boolean alreadyRegisteredForAuction = userController.isRegisteredToAuction(auctionId);
            boolean isBypassingBidderRegistration = DefaultBuildRules.getInstance().isBypassingBidderRegistration();
            // The bypass flag wins over any stored registration state, including DECLINED.
            if (isBypassingBidderRegistration) {
                checkForUserRegistrationStatus(RegistrationEntry.PendingRegistrationState.APPROVED);
            } else if (alreadyRegisteredForAuction) {
                RegistrationEntry regData = userController.getAuctionRegistration(auctionId);

                // This relies on isRegisteredToAuction(auctionId) being true only when a
                // registration entry exists for that id.
                RegistrationEntry.PendingRegistrationState registrationStatus = regData.getPendingRegistrationState();
                checkForUserRegistrationStatus(registrationStatus);
            } else {
                // 2. If not, Register the user
                // With unified registration the bid screen is opened directly
                if (TenantBuildRules.getInstance().useUnifiedRegistration()) {
                    checkForUserRegistrationStatus(RegistrationEntry.PendingRegistrationState.NONE);
                } else {
                    Intent intent = new Intent(this, BidderRegistrationActivity.class);
                    intent.putExtra(LiveAuctionService.AUCTION_KEY, summaryEntry.getAuction());
                    intent.putExtra("registrationType", 0);
                    startActivity(intent);
                }
            }
        } else {
            // A true auth goes straight to login. Otherwise the user is asked first.
            if (auth) {
                startAuthActivity();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title_unknown)
                        .setMessage(R.string.dialog_login_required_placebid)
                        .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startAuthActivity();
                            }
                        })
                        .setNeutralButton(R.string.btnCancel, null)
                        .show();
            }
        }
    }
}
