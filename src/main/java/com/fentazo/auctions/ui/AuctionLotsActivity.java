/*
 * Shows one auction's lot catalogue, using a phone or tablet presenter picked from a resource
 * flag; lifecycle callbacks, clicks and search filters are mostly passed on to that presenter. The
 * auction arrives in the launch intent, and the lot the user last touched is kept in
 * mLastItemSelected and mLastItemSelectedPos, which the bid, lot-detail and profile event handlers
 * all update before asking the presenter to redraw that row. onStart registers a high-priority
 * receiver that reloads an outbid lot and starts a countdown for timed auctions; onStop undoes
 * both. Joining a live sale, bidding and loading details are asynchronous: a request is sent and
 * the matching onEventMainThread handler finishes the work.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuctionController;
import com.fentazo.auctions.util.AuctionLotsActivityBasePresenter;
import com.fentazo.auctions.util.AuctionLotsActivityPhonePresenter;
import com.fentazo.auctions.util.AuctionLotsActivityTabletPresenter;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AuctionLotsActivity extends CatalogBaseActivity
        implements PlaceBidFragment.Callbacks, ClassicAuctionInfoFragment.Callbacks, View.OnClickListener {
    public static final String TAG = AuctionLotsActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores whether the details pane is visible; init
     * reads it back only on tablets.
     */
    private static final String EXTRA_DETAILS_VISIBLE = "com.fentazo.auctions.isFragmentDetailsVisible";
    /**
     * Page indices of the phone ViewPager, used by trackView and onViewLotsButtonClicked: page 0
     * is auction details and page 1 is the lot list.
     */
    private static final int PAGE_AUCTION_DETAILS = 0;
    private static final int PAGE_AUCTION_LOTS = 1;
    /**
     * Passed to every ShareUtils.launchShare call. A user cancelling the Facebook dialog arrives
     * as FacebookOperationCanceledException and is only logged; any other error is also shown as a
     * short toast.
     */
    private WebDialog.OnCompleteListener mFacebookSharingCompleteListener = new WebDialog.OnCompleteListener() {
        @Override
        public void onComplete(Bundle values, FacebookException error) {
            if (error != null) {
                Log.e(TAG, "Facebook Error (WebDialog) : ", error);
                if (!(error instanceof FacebookOperationCanceledException)) {
                    Toast.makeText(AuctionLotsActivity.this,
                            getString(R.string.error_facebook_webdialog, error.toString()), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };
    /**
     * Read once in init from R.bool.isTablet; it picks the presenter type and the analytics screen
     * name.
     */
    private boolean mIsTablet;
    private Menu mActionBarMenu;
    /**
     * Bid amount from the last onPlaceBidClick, kept so the BidSubmitResponseEvent handler can
     * write it onto the lot when the server answers.
     */
    private String mAmount;

    /**
     * Registered in onStart with priority 100 for the ordered broadcast whose action is the
     * PushNotification class name, so it runs before lower-priority receivers of the same
     * broadcast.
     */
    private BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);
            // Only an outbid event is handled here; the match trims the event type and ignores
            // case, and any other event type goes on down the broadcast chain untouched.
            if (notification.getEventType().trim()
                    .compareToIgnoreCase(PushNotification.MSG_OUTBID_NOTIFICATION) == 0) {
                // if a lot was outbid, reload it when it is visible
                LotQueryFragment lotQueryFragment = getLotQueryFragment();
                lotQueryFragment.reloadItemIfVisible(notification.getAffectedRowId());
                // Stops the ordered broadcast so lower-priority receivers never see an outbid
                // notice this screen has already handled.
                abortBroadcast();
            }
        }
    };

    /**
     * The single live countdown; setupTimer cancels it before making a new one and onStop cancels
     * it, so two timers never write to the time-left view at once.
     */
    private CountDownTimer mTimeLeftCountDownTimer;

    /**
     * Phone or tablet strategy chosen in init; nearly every UI method here checks it for null and
     * delegates to it.
     */
    protected AuctionLotsActivityBasePresenter mAuctionLotsActivityPresenter;

    @Override
    protected int getContentView() {
        return R.layout.activity_lots;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setMenuDrawerEnabled(false);
        init(savedInstanceState);
        // Sharing and the jump-to-lot overlay need a presenter, so both are skipped if
        // instantiation returned none.
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.hideShareActionBarIfNeeded();

            showJumpToLotOverlayIfNeeded();
        }
    }

    /**
     * Must run before the presenter is used, because the presenter is built from mAuction, which
     * is read from the intent extras first. With no extras mAuction keeps whatever value the base
     * class gave it and the title is left alone.
     */
    public void init(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mAuction = args.getParcelable(ARG_AUCTION);
            if (mAuction != null) {
                // The title resource is a format string filled with the auction's lot count.
                setTitle(String.format(getString(R.string.activity_lots_title), mAuction.getLotCount()));
            }
        }

        mIsTablet = getResources().getBoolean(R.bool.isTablet);
        if (mIsTablet) {
            mAuctionLotsActivityPresenter = AuctionLotsActivityTabletPresenter.instantiate(this, mAuction);
            // The saved flag is only restored on tablets, where the presenter is cast to the
            // tablet type; the phone presenter gets no saved pane state.
            if (savedInstanceState != null) {
                boolean isVisible = savedInstanceState.getBoolean(EXTRA_DETAILS_VISIBLE);
                ((AuctionLotsActivityTabletPresenter) mAuctionLotsActivityPresenter).setDetailsFragmentVisible(isVisible);
            }
        } else {
            mAuctionLotsActivityPresenter = AuctionLotsActivityPhonePresenter.instantiate(this, mAuction);
        }

        View v = findViewById(R.id.btnShareViaFacebook);
        // Facebook sharing is offered only to users signed in through Facebook; for anyone else
        // the button and its separator are hidden.
        if (v != null && !AuthController.getInstance().isFacebookUser()) {
            v.setVisibility(View.GONE);
            // The separator is looked up by name at run time instead of through R.id, so the
            // lookup works in layouts that do not declare it, and the null check covers that case.
            int sepID = getResources().getIdentifier("facebookSeparator", "id", getPackageName());
            v = findViewById(sepID);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        // sharing
        v = findViewById(R.id.lblShare);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        // in this state we will simplify view a bit by showing just separators.
        int sepID = getResources().getIdentifier("sepShareActionsTop", "id", getPackageName());
        v = findViewById(sepID);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        // Each share button that exists in the inflated layout routes its clicks to onClick below;
        // layouts without a button just skip it.
        v = findViewById(R.id.btnShare);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.btnShareViaEmail);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.btnShareViaFacebook);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.btnShareViaGooglePlus);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.btnShareViaTwitter);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Called from onStart. Only timed auctions get a countdown; if such an auction is already
     * closed, the time-left view also gets the closed text right away.
     */
    private void handleAuctionType() {
        if (mAuction != null && mAuction.isTimedAuction()) {
            setupTimer();
            if (mAuction.isAuctionClosed() && mAuctionLotsActivityPresenter != null) {
                mAuctionLotsActivityPresenter.
                        setTimeLeftViewRawText(getString(R.string.auction_closed));
            }
        }
    }

    /**
     * Counts down from the auction's time left in 1000 ms steps. For example, 90500 ms left gives
     * a tick about every second, each passing the remaining milliseconds to the presenter, then
     * onFinish once it reaches zero.
     */
    private void setupTimer() {
        // Cancels any earlier timer first, because this is called again from onStart and from each
        // AuctionResponseEvent, and an uncancelled timer would keep ticking.
        if (mTimeLeftCountDownTimer != null) {
            mTimeLeftCountDownTimer.cancel();
        }

        mTimeLeftCountDownTimer = new CountDownTimer(mAuction.getTimeLeftInMillis(), 1000) {
            public void onTick(long millisUntilFinished) {
                if (mAuctionLotsActivityPresenter != null) {
                    mAuctionLotsActivityPresenter.updateTimeLeftView(millisUntilFinished);
                }
            }

            // At zero, a closed auction shows the closed text; otherwise the time-left view is
            // hidden.
            public void onFinish() {
                if (mAuctionLotsActivityPresenter != null) {
                    if (mAuction.isAuctionClosed()) {
                        mAuctionLotsActivityPresenter.setTimeLeftViewRawText(getString(R.string.auction_closed));
                    } else {
                        mAuctionLotsActivityPresenter.hideTimeLeftView();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter's pane state is written before super so it is saved in the same bundle
        // that init reads back on tablets.
        if (mAuctionLotsActivityPresenter != null) {
            outState.putBoolean(EXTRA_DETAILS_VISIBLE, mAuctionLotsActivityPresenter.isDetailsFragmentVisible());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The filter action is the PushNotification class name, so this receives only broadcasts
        // sent with that action.
        IntentFilter filter = new IntentFilter(PushNotification.class.getName());
        // we will be first to receive this
        filter.setPriority(100);
        registerReceiver(mPushNotificationReceiver, filter);

        trackView();

        // this will start the timer in case of a timed auction
        handleAuctionType();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; the receiver and timer only run while the
        // activity is started.
        unregisterReceiver(mPushNotificationReceiver);

        if (mTimeLeftCountDownTimer != null) {
            mTimeLeftCountDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is refreshed each time the screen comes back, so bids placed elsewhere can
        // be applied to the selected lot.
        getUserController().refreshUserProfile();

        // Header fragments and the details fragment are attached again on each resume, before the
        // selected row is redrawn.
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.initHeaderFragmentManager();

            mAuctionLotsActivityPresenter.reattachDetailsFragment();
        }

        // Redraws the selected lot with any bid from the current profile; it does nothing if no
        // lot was selected.
        updateLastSelectedItem();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Share buttons pass ShareUtils a channel number of their own along with the auction, and
        // each logs a ShareClick event labelled with that button's channel; the live-now badge
        // starts the join flow and other ids go to the base class.
        switch (viewId) {
            case R.id.live_now_clickable_badge:
                onJoinNowButtonClicked();
                break;
            case R.id.btnShare:
                ShareUtils.launchShare(getResources(), this, mFacebookSharingCompleteListener,
                        0, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGeneric", null);
                break;
            case R.id.btnShareViaFacebook:
                ShareUtils.launchShare(getResources(), this, mFacebookSharingCompleteListener,
                        4, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaFacebook", null);
                break;
            case R.id.btnShareViaTwitter:
                ShareUtils.launchShare(getResources(), this, mFacebookSharingCompleteListener,
                        2, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaTwitter", null);
                break;
            case R.id.btnShareViaGooglePlus:
                ShareUtils.launchShare(getResources(), this, mFacebookSharingCompleteListener,
                        3, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGooglePlus", null);
                break;
            case R.id.btnShareViaEmail:
                ShareUtils.launchShare(getResources(), this, mFacebookSharingCompleteListener,
                        1, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaEmail", null);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK and request code 1222, a lot returned under ".auctionLotSummaryEntry"
        // becomes the selected item and its row is redrawn; if that extra is missing, nothing
        // happens.
        if (requestCode == 1222 && resultCode == RESULT_OK) {
            AuctionLotSummaryEntry entry = data.getParcelableExtra(".auctionLotSummaryEntry");
            if (entry != null) {
                mLastItemSelected = entry;
                updateLastSelectedItem();
            }
        } else if (resultCode == RESULT_OK &&
                (requestCode == 122 || requestCode == 1222)) {
            AuctionLotSummaryEntry auctionLotSummaryEntry =
                    data.getParcelableExtra(PlaceBidBaseActivity.ARG_LOT_SUMMARY);
            onPlaceBidResult(auctionLotSummaryEntry);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reports the screen to analytics. Tablets always report the catalogue view; phones report the
     * page the ViewPager is on, or the lots screen when there is no presenter or pager.
     */
    public void trackView() {
        if (mIsTablet) {
            AnalyticsUtils.getInstance().trackView("AuctionCatalogView");
        } else {
            if (mAuctionLotsActivityPresenter == null) {
                AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
            } else {
                ViewPager viewPager = mAuctionLotsActivityPresenter.getViewPager();
                if (viewPager == null) {
                    AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
                } else {
                    // Only pages 0 and 1 are mapped; any other pager position reports no view.
                    int position = viewPager.getCurrentItem();
                    if (position == PAGE_AUCTION_DETAILS) {
                        AnalyticsUtils.getInstance().trackView("AuctionDetailsScreen");
                    } else if (position == PAGE_AUCTION_LOTS) {
                        AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
                    }
                }
            }
        }
    }

    @Override
    public void onViewLotsButtonClicked() {
        // On tablets the auction details are in a dialog fragment tagged "dialog", so viewing lots
        // just dismisses it; on phones the pager scrolls to the lots page with animation.
        if (mIsTablet) {
            DialogFragment dialogFragment =
                    (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } else {
            if (mAuctionLotsActivityPresenter != null && mAuctionLotsActivityPresenter.getViewPager() != null) {
                mAuctionLotsActivityPresenter.getViewPager().setCurrentItem(PAGE_AUCTION_LOTS, true);
            }
        }
    }


    @Override
    public void onJoinNowButtonClicked() {
        joinNowIfPossible();
    }

    @Override
    protected void userLoggedIn() {
        getLotQueryFragment().refresh();
    }

    /**
     * Sends the join request and swaps the live-now badge for a spinner; one of the two JoinRoom
     * event handlers below swaps them back.
     */
    private void joinNowIfPossible() {
        AuctionController auctionController = getAuctionController();
        auctionController.joinAuctionRoom(this, mAuction);

        showProgressBar(true);
    }

    /**
     * Join succeeded: the spinner is hidden and the live sale screen opens with the join response
     * and the auction.
     */
    public void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        showProgressBar(false);

        Intent intent = new Intent(this, LiveSalesActivity.class);
        intent.putExtra(LiveAuctionService.JOIN_ROOM_RESPONSE_KEY, event.getJoinRoomResponse());
        intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
        startActivity(intent);
    }

    /**
     * Join failed: a user already registered for this auction sees a dialog only if the
     * registration was declined, and nothing for any other pending state; an unregistered user is
     * sent to the registration flow.
     */
    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        showProgressBar(false);

        UserController userController = getUserController();
        if (userController.isRegisteredToAuction(mAuction.getId())) {
            RegistrationEntry.PendingRegistrationState registrationState =
                    userController.getAuctionRegistration(mAuction.getId()).getPendingRegistrationState();
            switch (registrationState) {
                case DECLINED:
                    showDeclinedRegistrationDialog();
                    break;
                default:
                    break;
            }
        } else {
            onRegisterToBidButtonClicked();
        }
    }

    /**
     * Shows exactly one of the badge and the spinner: show true hides the badge and shows the
     * spinner, false does the reverse.
     */
    private void showProgressBar(boolean show) {
        View liveNowBadge = findViewById(R.id.layoutLiveNowBadge);
        liveNowBadge.setVisibility(show ? View.GONE : View.VISIBLE);
        View progressBar = findViewById(R.id.progressBarLiveNowBadge);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRegisterToBidButtonClicked() {
        // Only a signed-in user can register to bid; anyone else gets a dialog whose login button
        // opens AuthActivity without asking to return here.
        if (AuthController.getInstance().isRegistered()) {
            Intent intent = new Intent(this, BidderRegistrationActivity.class);
            intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
            // Opens the registration screen with registration type 1.
            intent.putExtra("registrationType", 1);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_to_bid)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(AuctionLotsActivity.this, AuthActivity.class);
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry entry) {
        // Watching a lot also needs a signed-in user; here the login screen is opened with
        // ARG_RETURN_TO_CALLER set to true.
        if (AuthController.getInstance().isRegistered()) {
            super.onWatchLotItemClick(position, entry);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_to_watch)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(
                                    AuctionLotsActivity.this, AuthActivity.class);
                            i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }
    }

    @Override
    public void onContactUsButtonClicked() {
        openContactUsPage();
    }

    @Override
    public void onTermsAndServiceButtonClicked() {
        // Opens the terms page in the in-app web view as a non-top-level screen with the drawer
        // turned off, while still naming the upcoming-auctions drawer option.
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
        i.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        i.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
        i.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION,
                MenuDrawerActivity.MenuDrawerOption.UPCOMING_AUCTIONS.getValue());

        startActivity(i);
    }

    @Override
    public void onContactUsEmailButtonClicked() {
        // The message/rfc822 type limits the chooser to apps that handle email, and the recipient
        // is the tenant's contact address.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{TenantBuildRules.getInstance().getContactEmailAddress()});

        startActivity(Intent.createChooser(i, getString(R.string.send_email_title)));
    }

    @Override
    protected boolean isMultiPane() {
        // Multi-pane layout is decided by a resource flag, so it can differ by screen size.
        return getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        return mAuctionLotsActivityPresenter != null && mAuctionLotsActivityPresenter.isDetailsPaneVisible();
    }

    @Override
    protected void showDetailsPane() {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.showDetailsPane();
        }
    }

    @Override
    protected void hideDetailsPane() {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.hideDetailsPane();
        }
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.createCatalogOptionsMenu(menu);
        }

        // The menu is kept so the jump-to-lot item can later find and expand the search item.
        mActionBarMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_refresh:
                // Refresh reloads both the lot list and the classic auction details; it then falls
                // through to the base class because the case breaks and does not return.
                getLotQueryFragment().refresh();
                mAuctionLotsActivityPresenter.refreshClassicAuctionDetailsFragment();
                break;

            case R.id.menu_jump_to_lot:
                if (mActionBarMenu != null) {
                    MenuItem searchItem = mActionBarMenu.findItem(R.id.menu_search);
                    if (searchItem != null) {
                        searchItem.expandActionView();
                    }
                }
                // Jump-to-lot reuses the search action view: it is expanded if present, and the
                // item is consumed here either way.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected LotQueryFragment getLotQueryFragment() {
        // The lot list is taken from the presenter's adapter when there is one, otherwise from the
        // base class.
        return mAuctionLotsActivityPresenter.getAdapter() != null ?
                mAuctionLotsActivityPresenter.getAdapter().getLotQueryFragment() :
                super.getLotQueryFragment();
    }

    @Override
    protected void onSearchFiltersApplied(SearchFilterParameters filterParams) {
        LotQueryFragment lotQueryFragment = getLotQueryFragment();
        // List view sets the fragment's mode to 0 and any other view mode sets it to 4; the lot
        // URL is then rebuilt from the auction's base lot URL plus each chosen filter.
        if (filterParams.isViewModeList()) {
            lotQueryFragment.setMode(0);
        } else {
            lotQueryFragment.setMode(4);
        }
        String baseUrl = mAuction.getLotUrl();
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(baseUrl);
        ArrayList<CategorySummaryEntry> categories = filterParams.getCategories();
        builder.setCategories(categories);

        //sort selected
        int sortBy = filterParams.getSortBy();
        // Each sort option maps to one field and direction. Highest estimate is the only
        // descending estimate sort, and vintage has both directions; an unknown sortBy adds no
        // ordering.
        if (sortBy == SearchFilterParameters.SORT_BY_LOT_NUM) {
            builder.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
        } else if (sortBy == SearchFilterParameters.SORT_BY_ARTIST) {
            builder.orderBy(OrderByField.ARTIST_NAME, OrderValue.ASC);
        } else if (sortBy == SearchFilterParameters.SORT_BY_ESTIMATE_LOW) {
            builder.orderBy(OrderByField.ESTIMATE_LOW, OrderValue.ASC);
        } else if (sortBy == SearchFilterParameters.SORT_BY_ESTIMATE_HIGH) {
            builder.orderBy(OrderByField.ESTIMATE_HIGH, OrderValue.DESC);
        } else if (sortBy == SearchFilterParameters.SORT_BY_TIME_LEFT) {
            builder.orderBy(OrderByField.TIME_LEFT, OrderValue.ASC);
            // Sorting by time left also limits results to active lots.
            builder.setStatus(StatusField.ACTIVE);
        } else if (sortBy == SearchFilterParameters.SORT_BY_VINTAGE_ASC) {
            builder.orderBy(OrderByField.VINTAGE, OrderValue.ASC);
        } else if (sortBy == SearchFilterParameters.SORT_BY_VINTAGE_DESC) {
            builder.orderBy(OrderByField.VINTAGE, OrderValue.DESC);
        }

        //Bottle Size
        if (filterParams.getBottleType() != null && !filterParams.getBottleType().isEmpty()) {
            builder.setBottleSize(filterParams.getBottleType());
        }

        //Mixed lots selected?
        if (filterParams.isIncludeMixedLots()) {
            builder.setMixedLots();
        }

        //CardBoardOnly selected?
        if (filterParams.isCardboardOnlyLots()) {
            builder.setPackageType();
        }

        if (filterParams.getMaxVintageYear() != null) {
            builder.setVintageRangeHigh(filterParams.getMaxVintageYear());
        }

        if (filterParams.isSingleBottleLots()) {
            builder.setSingleBottleLots();
        }

        if (filterParams.getMinVintageYear() != null) {
            builder.setVintageRangeLow(filterParams.getMinVintageYear());
        }

        // No-vintage runs after both vintage bounds are set, so it overrides them and sets each
        // bound to the string "null".
        if (filterParams.isWinesWithNoVintage()) {
            builder.setVintageRangeHigh("null");
            builder.setVintageRangeLow("null");
        }

        String url = builder.build();

        // The third argument is true only when at least one category was chosen.
        lotQueryFragment.setBaseUrl(url, "", !categories.isEmpty());
    }

    @Override
    protected void onSearchViewQueryTextChange(boolean selected, String queryText) {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.onSearchViewQueryTextChange(selected, queryText);
        }
    }

    @Override
    protected void onSearchClick() {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.onSearchClick();
        }
    }

    @Override
    protected void onSearchViewClose() {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.onSearchViewClose();
        }
    }

    @Override
    protected void navigateUp() {
        onBackPressed();
    }

    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry item) {
        mLastItemSelected = item;
        mLastItemSelectedPos = position;
        if (item != null) {
            // && binds before ||: phones always open the lot through the base class, while tablets
            // do so only when a presenter exists and its onItemSelected returns false for the
            // item. With a presenter that returns true, the tablet shows the lot in its own
            // details pane.
            if (!isTablet() || mAuctionLotsActivityPresenter != null &&
                    !mAuctionLotsActivityPresenter.onItemSelected(item)) {
                super.onLotItemClick(position, item);
            }

            // On tablets the tapped row is highlighted in the list and the details pane is marked
            // visible.
            if (isTablet()) {
                LotQueryFragment lotFragment = getLotQueryFragment();
                if (lotFragment != null) {
                    lotFragment.setSelectedItem(position);
                }
                if (mAuctionLotsActivityPresenter != null) {
                    ((AuctionLotsActivityTabletPresenter) mAuctionLotsActivityPresenter)
                            .setDetailsFragmentVisible(true);
                }
            }
        } else if (isTablet() && mAuctionLotsActivityPresenter != null) {
            ((AuctionLotsActivityTabletPresenter) mAuctionLotsActivityPresenter)
                    .setDetailsFragmentVisible(false);
        }
    }

    @Override
    public void onSelectButtonClick() {
        // not used
    }

    @Override
    public void onUpdateBid(String amount) {
            // not used
    }

    @Override
    public void onDeleteBid() {
        // not used
    }

    @Override
    public void onLoginToPlaceBid() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
        // Sign-in for bidding uses request code 123 with return-to-caller set; onActivityResult
        // here passes that code on to the base class.
        startActivityForResult(intent, 123);
    }

    /**
     * Bid accepted: the spinner is hidden, the server's bid and any timed-auction bid are stored
     * on the selected lot with the amount kept in mAmount, and the presenter redraws that row.
     */
    public void onEventMainThread(BidSubmitResponseEvent bidSubmitResponseEvent) {
        setToolbarProgressBarVisibility(false);

        BidEntry bidEntry = bidSubmitResponseEvent.getBidEntry();
        TimedAuctionBidEntry timedAuctionBidEntry = bidSubmitResponseEvent.getTimedAuctionBidEntry();

        // The timed-auction bid is only set when the response has one.
        if (timedAuctionBidEntry != null) {
            mLastItemSelected.setTimedAuctionBid(timedAuctionBidEntry);
        }

        mLastItemSelected.setBidEntry(bidEntry);
        mLastItemSelected.setBidValue(mAmount);

        mAuctionLotsActivityPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
    }

    /**
     * Bid rejected: the spinner is hidden and the error is shown as a crouton; the BidEntry
     * already set on the lot in submitBid is left there.
     */
    public void onEventMainThread(BidSubmitErrorEvent bidSubmitErrorEvent) {
        setToolbarProgressBarVisibility(false);

        ClientErrorWrapper.showErrorCrouton(
                this,
                bidSubmitErrorEvent.getError());
    }

    /**
     * Shows the toolbar spinner and saves the amount for the response handler before sending; bids
     * sent from here never carry a group.
     */
    @Override
    public void onPlaceBidClick(String amount) {
        setToolbarProgressBarVisibility(true);
        mAmount = amount;
        final String groupName = null;
        submitBid(amount, groupName);
    }

    /**
     * Makes the given lot the selected item and redraws its row with the user's bids applied.
     */
    protected void onPlaceBidResult(AuctionLotSummaryEntry auctionLotSummaryEntry) {
        mLastItemSelected = auctionLotSummaryEntry;
        updateLastSelectedItem();
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // Runs on each profile refresh. Reattaching the details pane and then calling
        // onPlaceBidResult on the current lot applies bids from the new profile before the base
        // class sees the event.
        mAuctionLotsActivityPresenter.reattachDetailsFragment();
        onPlaceBidResult(mLastItemSelected);

        super.onEventMainThread(event);
    }

    public void onEventMainThread(AuctionResponseEvent event) {
        mAuction = event.auction;
        setupTimer();
    }

    @Override
    public void onEventMainThread(LotQueryResponseEvent event) {
        QueryInfo queryInfo = event.getQueryInfo();
        int pageOffset = queryInfo.getPageStartOffset();
        // On a tablet's first page (offset 0) the first lot is auto-selected so the details pane
        // has content; later pages leave the selection alone.
        if (isTablet() && pageOffset == 0) { // select first so that details loads
            Collection<AuctionLotSummaryEntry> lotSummaryEntryCollection = event.getLots();
            Iterator<AuctionLotSummaryEntry> iterator = lotSummaryEntryCollection.iterator();
            if (iterator.hasNext()) {
                onLotItemClick(0, iterator.next());
            } else {
                // An empty first page passes null, which hides the details pane on tablets.
                onLotItemClick(0, null);
            }
        }
    }

    public void onEventMainThread(LotDetailsResponseEvent event) {
        // preserve original detail URL
        String url = mLastItemSelected.getDetailUrl();
        // The detail response replaces the selected lot, but the detail URL of the lot it replaces
        // is copied onto the new entry.
        mLastItemSelected = event.getLotDetailEntry();
        mLastItemSelected.setDetailUrl(url);
        updateLastSelectedItem();
    }

    /**
     * Builds an absentee bid for the selected lot and sends it through the bid controller; the
     * group id is set only when given. Nothing is sent if no lot is selected.
     */
    protected void submitBid(String amount, String groupName) {
        BidEntry bidEntry = new BidEntry();
        bidEntry.setAbsenteeBid(amount);

        if (groupName != null) {
            bidEntry.setGroupId(groupName);
        }

        BidController bidController = getBidController();
        if (mLastItemSelected != null) {
            // The auction id comes from mAuction when this screen has one, otherwise from the
            // lot's own auction.
            bidController.submitBid(mAuction == null ? mLastItemSelected.getAuction().getId() : mAuction.getId(),
                    mLastItemSelected.getId(), bidEntry);
            // The new BidEntry is put on the lot when the request is sent, before the server
            // replies; the success handler replaces it with the server's entry.
            mLastItemSelected.setBidEntry(bidEntry);
        }
    }

    /**
     * Only runs when a lot is selected (position above -1) and a user profile is loaded. It finds
     * the user's registration for the auction, copies the matching bid onto the lot and redraws
     * that row.
     */
    private void updateLastSelectedItem() {
        if (mLastItemSelectedPos > -1) { // item selected
            UserController userController = BaseApplication.getAppInstance().getUserController();
            if (userController.getUserProfile() != null) {
                String auctionId;
                // Same rule as submitBid: the screen's auction id when present, else the one on
                // the selected lot.
                if (mAuction == null) {
                    auctionId = mLastItemSelected.getAuction().getId();
                } else {
                    auctionId = mAuction.getId();
                }
                RegistrationEntry registrationEntry = userController.getAuctionRegistration(auctionId);
                if (registrationEntry != null) {
                    for (BidEntry bidEntry : registrationEntry.getBids()) {
                        String bidLotId = bidEntry.getLotId();
                        // Each bid on the selected lot's id is copied in turn, so if several
                        // match, the last one in the list is kept.
                        if (bidLotId.equals(mLastItemSelected.getId())) {
                            mLastItemSelected.setBidEntry(bidEntry);
                        }
                    }
                }

                if (mAuctionLotsActivityPresenter != null) {
                    // The presenter redraws the row at the stored position, so
                    // mLastItemSelectedPos must still point at this lot in the current list.
                    mAuctionLotsActivityPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
                }
            }
        }
    }
}
