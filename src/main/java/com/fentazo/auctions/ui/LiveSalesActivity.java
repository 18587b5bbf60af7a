/*
 * Runs the screen for a live auction room. It keeps the display on, picks a phone or tablet
 * presenter, and starts LiveAuctionService with the auction and join-room response taken from the
 * launching intent. Real-time events arrive on the live-sales EventBus only between onStart and
 * onStop. They update shared bid state here (asking price, last bid, outbid and pending flags, the
 * manual-bidding flag) and then tell the presenter what to show. A confirmed slide posts a
 * BidEvent at the stored asking price. A horizontal timeline of lots is paged by a
 * SmartPaginationHelper, and only responses whose URL matches the latest request are used. The
 * service is stopped on back, when the activity finishes, or five seconds after onPause unless
 * onResume cancels the countdown.
 */
package com.fentazo.auctions.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.err.BidAgainstSelfRTException;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.err.MaxSpendableException;
import com.fentazo.auctions.svc.err.RTServerException;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.ui.widget.TimelinePopupItemView;
import com.fentazo.auctions.ui.widget.fastscroller.HorizontalFastScroller;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationHelper;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationRecyclerAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.LiveSalesBasePresenter;
import com.fentazo.auctions.util.LiveSalesPhonePresenter;
import com.fentazo.auctions.util.LiveSalesTabletPresenter;
import com.fentazo.auctions.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the slide-to-bid view, for view clicks, and for the lot query and item
 * review fragments, so those widgets and fragments report straight back to this activity.
 */
public class LiveSalesActivity extends ItemReviewBaseActivity
        implements SlideActionView.Listener,
        View.OnClickListener, LotQueryFragment.Callbacks,
        LotQueryFragment.EmptyViewCallback,
        LotItemReviewFragment.ItemReviewCallbacks {

    //Service constants
    private static final long SERVICE_TIMER_SLEEP_TIME_TILL_DEATH_MILLIS = 5000;
    /**
     * Serves as the CountDownTimer tick interval and as the divisor for the seconds-left log; for
     * example, 3999 ms remaining logs as 3s.
     */
    private static final long SERVICE_TIMER_INTERVAL_MILLIS = 1000;

    //Local Logging constants
    public static final String TAG = LiveSalesActivity.class.getSimpleName();

    //Views
    private Menu mMenu;
    private RecyclerView mTimelineRecycler;
    /**
     * Created in onCreate as either the tablet or the phone presenter. Nearly all UI changes go
     * through it, and the event handlers use it without a null check.
     */
    private LiveSalesBasePresenter mLiveSalesBasePresenter;
    private Vibrator mVibrator;

    //Datas
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    private BidEntry mCurrentAbsenteeBid;
    private CustomerDetailRecord mCurrentUserDetails;
    /**
     * Holds the latest asking price, set through onAskingPriceUpdate. It is the amount
     * onSlideConfirmed bids. It is reset to 0 when a lot pauses, closes or is not opened, and
     * LotResumedEvent treats 0 as not yet known.
     */
    private int mAskingPrice;
    /**
     * Holds the amount of the user's own latest bid. It is set optimistically on slide confirm,
     * confirmed by the user's own NewBidEvent or HighestBidderEvent, and reset to 0 after an
     * IOException bid error.
     */
    private int mLastBid;
    private AuctionSummaryEntry mAuction;
    private JoinRoomResponse mJoinRoomResponse;
    /**
     * Holds the menu item id of the chosen lot display mode; it is passed to the presenter
     * whenever the user switches between list and grid.
     */
    private int mMode = R.id.menu_list_mode;
    /**
     * Runs the delayed "submitting bid" check; its callbacks are all removed when the user's own
     * bid arrives and in onStop and onDestroy.
     */
    private Handler mBidConnectionHandler = new Handler();
    private CountDownTimer mLiveServiceTimer;
    /**
     * Set from the bid-sent response and turned on by pending or absentee bid events. It decides
     * whether bidding is disabled while a bid is pending and whether an outbid state re-enables
     * bidding with a delay.
     */
    private boolean mIsManualBiddingEnabled;
    /**
     * True from a confirmed slide until BidSentEvent or BidEventError arrives; the delayed
     * runnable only acts while it is still true.
     */
    private boolean mIsStillSubmittingBid;
    /**
     * Read in onCreateOptionsMenu, so it must be changed through setLotsMenuVisibility, which also
     * rebuilds the menu.
     */
    private boolean mIsMenuLotsVisible = true;
    /**
     * Absolute index of the live lot in the timeline, computed as the page start offset plus the
     * index within that page.
     */
    private int mLiveLotPosition;
    /**
     * Set when someone else bids. It is cleared by handleStateMessage once acted on, and also by a
     * closed lot and a rejected bid.
     */
    private boolean isOutbid = false;
    /**
     * True while the user's absentee bid is above the latest bid from someone else, or after a
     * PendingBidsEvent with a pending bid; handleStateMessage then keeps bidding disabled.
     */
    private boolean isPendingBid = false;
    private static final int TIMELINE_VIEW_ITEMS_PER_PAGE = 20;
    /**
     * Holds the URL of the most recent timeline request. Each new request overwrites it, so
     * responses to earlier requests fail the match in the LotQueryResponseEvent handler and are
     * dropped.
     */
    private String mLoadTimeLineViewLotsUrl;
    private SmartPaginationHelper mSmartPaginationHelper;
    /**
     * While true, each matching lot response resets the pagination helper's total item count from
     * the query info.
     */
    private boolean mIsFirstLoadOfTimeline = true;
    /**
     * A null value means the video toggle menu item stays hidden; it is filled from
     * JoinRoomResponseEvent.
     */
    private VideoMetaData mVideoMetaData;

    /**
     * Reset to false on each new live lot, so that the next matching page searches again for the
     * live lot's position.
     */
    private boolean mIsLivePostionUpToDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the room is shown, since bids and warnings arrive without user
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getToolbar().setBackgroundColor(getResources().getColor(R.color.black));
        setStatusBarColor(getResources().getColor(R.color.black));

        // Locks tablets to landscape and phones to portrait, matching the presenter chosen below.
        setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setMenuDrawerEnabled(false);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Both extras come from the intent under the service's keys. mAuction is used without a
        // null check in setPaddleNumber and in the lot URL builders, so the intent must carry it.
        mAuction = getIntent().getParcelableExtra(LiveAuctionService.AUCTION_KEY);

        mJoinRoomResponse = getIntent().getParcelableExtra(LiveAuctionService.JOIN_ROOM_RESPONSE_KEY);

        // The presenter must exist before setSpectatorMode and initRoom below, because both call
        // into it.
        if (isTablet()) {
            mLiveSalesBasePresenter = new LiveSalesTabletPresenter(this, mAuction);
        } else {
            mLiveSalesBasePresenter = new LiveSalesPhonePresenter(this, mAuction);
        }

        setSpectatorMode();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.live_auction));
        initRoom();

        // firstInit runs only on a fresh creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            mLiveSalesBasePresenter.firstInit();
        }
        setPaddleNumber();

        boolean isDarkTheme = getResources().getBoolean(R.bool.dark_theme_enabled);
        // Without the dark theme, the back arrow and title are tinted white so they stay visible
        // on the black toolbar set above.
        if (!isDarkTheme) {
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
        }

        // Runs last because it looks up the timeline views in the inflated layout; the popups get
        // a null lot entry here until the first lot message.
        setupRecyclerView();
    }

    /**
     * Picks one of three spectator cases from the join-room response: no user, a user without a
     * registration, or a registration with no approval time. It does nothing when the response is
     * null or the registration has been approved.
     */
    private void setSpectatorMode() {
        if (mJoinRoomResponse != null) {
            CustomerDetailRecord user = mJoinRoomResponse.getUserDetails();
            RegistrationEntry registrationEntry = user == null ? null : user.getAuctionRegistration();

            //1) The user is not logged in so we assume the user is not registered
            if (user == null) {
                mLiveSalesBasePresenter.showSpectatorModeInfo();
                mLiveSalesBasePresenter.showBidsAsInformation();
            }
            //2)The user is logged in and he is not registered to bidd
            else if (registrationEntry == null) {
                mLiveSalesBasePresenter.showSpectatorModeInfo();
                mLiveSalesBasePresenter.setRegisterToBidButtonVisible(true);
            }
            //3)The user is logged in and registered to bidd but not approved yet
            else if (registrationEntry.getApprovedAt() == null) {
                mLiveSalesBasePresenter.showSpectatorModeInfo();
                UserController userController = getUserController();
                RegistrationEntry.PendingRegistrationState registrationState =
                        userController.getAuctionRegistration(mAuction.getId()).getPendingRegistrationState();
                switch (registrationState) {
                    case DECLINED:
                        mLiveSalesBasePresenter.showRegistrationDeclined();
                        break;
                    case PENDING:
                        mLiveSalesBasePresenter.showRegistrationPending();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the paddle label only when the layout has both the label and its underline. The number
     * itself is set only when the user controller holds a registration for this auction.
     */
    private void setPaddleNumber() {
        TextView paddleTextView = (TextView) findViewById(R.id.lblPaddle);
        View underlinePaddle = findViewById(R.id.underlinePaddle);
        if (paddleTextView != null && underlinePaddle != null) {
            paddleTextView.setVisibility(View.VISIBLE);
            underlinePaddle.setVisibility(View.VISIBLE);

            //check for the registration details.
            RegistrationEntry auctionRegistration = getUserController().getAuctionRegistration(mAuction.getId());
            if (auctionRegistration != null) {
                paddleTextView.setText(String.format(getString(R.string.auction_room_paddle), auctionRegistration.getPaddle()));
            }
        }
    }

    @Override
    protected int getContentView() {
        // Supplies the layout that the base activity inflates; the timeline, popup and paddle view
        // ids looked up here come from it.
        return R.layout.activity_live_sale;
    }

    private void setupTabs() {
        // Delegates to the presenter; it is called from initRoom on creation and again on each new
        // lot message.
        mLiveSalesBasePresenter.setupTabs();
    }

    /**
     * Runs again after every invalidateOptionsMenu call. Visibility of the lots item and the video
     * toggle is therefore driven by mIsMenuLotsVisible and mVideoMetaData rather than set
     * directly. It returns false, so no menu is shown, while the presenter is null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.auction_room_menu, menu);

        boolean menuSet = false;

        if (mLiveSalesBasePresenter != null) {
            menuSet = true;

            if (mLiveSalesBasePresenter.isLotListModeMenuEnabled()) {
                mLiveSalesBasePresenter.setMenuItemVisibility(menu);
            }

            if (mMenu != null) {
                // get the item lots
                MenuItem menuItem = mMenu.findItem(R.id.menu_lots);

                // set visibility
                menuItem.setVisible(mIsMenuLotsVisible);

                //set the visibility of the video toggle
                MenuItem toggle = mMenu.findItem(R.id.menu_video_toggle);
                // The toggle stays hidden until a join-room response brings video metadata. Its
                // icon shows the action that the next tap will take.
                toggle.setVisible(mVideoMetaData != null);
                toggle.setIcon(mLiveSalesBasePresenter.isVideoVisible() ? R.drawable.ic_video_off : R.drawable.ic_video_on);
            }
        }

        return menuSet;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.menu_video_toggle: {
                // The video toggle only acts once a live lot has arrived. It returns false even
                // after handling the tap.
                if (mAuctionLotSummaryEntry != null) {
                    mLiveSalesBasePresenter.showVideo(mVideoMetaData);
                    MenuItem toggle = mMenu.findItem(R.id.menu_video_toggle);
                    toggle.setVisible(mVideoMetaData != null);
                    toggle.setIcon(mLiveSalesBasePresenter.isVideoVisible() ? R.drawable.ic_video_off : R.drawable.ic_video_on);
                }
                return false;
            }
            case R.id.menu_lots: {
                onAllLotsButtonClicked();
                return true;
            }
            case R.id.menu_list_mode: {
                // Both mode items store the chosen id, rebuild the menu and pass the mode to the
                // presenter.
                mMode = R.id.menu_list_mode;
                invalidateOptionsMenu();
                mLiveSalesBasePresenter.setMode(mMode);
                return true;
            }
            case R.id.menu_grid_mode: {
                mMode = R.id.menu_grid_mode;
                invalidateOptionsMenu();
                mLiveSalesBasePresenter.setMode(mMode);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Re-checks spectator mode and the paddle number, since registration may have changed while
     * the screen was away. It then cancels any pending stop countdown started in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLiveSalesBasePresenter != null) {
            mLiveSalesBasePresenter.checkSpectatorMode();
            setPaddleNumber();
        }
        //keep the service running while the screen is shown
        stopLiveSalesServiceTimer();
    }


    @Override
    protected void onPause() {
        // Starts the countdown that stops the service after five seconds unless onResume cancels
        // it first.
        super.onPause();

        //stop the service a few seconds after leaving the screen
        startLiveSalesServiceTimer();
    }

    /**
     * Starts the service on every start; the service receives the same join-room response and
     * auction that this activity was launched with.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Service - maintain connection with server.
        Intent intent = new Intent(this, LiveAuctionService.class);
        intent.putExtra(LiveAuctionService.JOIN_ROOM_RESPONSE_KEY, mJoinRoomResponse);
        intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
        startService(intent);

        //register event bus
        EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
        // Subscribes all onEventMainThread methods here, so room events are handled only between
        // onStart and onStop.
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //unregister event bus
        EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
        eventBus.unregister(this);

        // Removes the pending "submitting bid" runnable so it cannot update the UI while the
        // activity is stopped.
        clearBidConnectionHandler();
        if (isFinishing()) {
            stopLiveSalesService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearBidConnectionHandler();
        stopLiveSalesServiceTimer();
        // Stops the service only when the activity is truly finishing; an activity that is
        // destroyed and recreated keeps its connection.
        if (isFinishing()) {
            stopLiveSalesService();
        }
    }

    @Override
    public void onBackPressed() {
        // When the presenter handles back itself, the lots menu item is shown again. Otherwise the
        // room is left, the service stopped and the activity closed.
        if (!mLiveSalesBasePresenter.onBackPressed()) {

            //Send request to service to stop connection
            stopLiveSalesService();
            super.onBackPressed();
        } else {
            setLotsMenuVisibility(true);
        }
    }

    ////EVENT BUS MESSAGES.
    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.ConnectionSuccess event) {
        LogUtil.LOGI(TAG, "Connection Success!");
        mLiveSalesBasePresenter.onConnectionSuccess();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        // Shows the join error's message as a presenter warning.
        mLiveSalesBasePresenter.showWarning(event.getException().getMessage());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.ConnectionError event) {
        LogUtil.LOGI(TAG, "ConnectionError");
        mLiveSalesBasePresenter.onConnectionError();
        // Vibration pattern: no initial delay, then three 200 ms pulses separated by 200 ms
        // pauses, played once (-1 means no repeat).
        mVibrator.vibrate(new long[]{0, 200, 200, 200, 200, 200}, -1);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.BidSentEvent event) {

        LogUtil.LOGI(TAG, "Bid has been sent");
        mIsStillSubmittingBid = false;

        mIsManualBiddingEnabled = event.getLiveBidResponse().getResponse().isManualBiddingAllowed();
        if (mIsManualBiddingEnabled) {
            mLiveSalesBasePresenter.disableBidding();
            mLiveSalesBasePresenter.showInfoLabel(true, getString(R.string.live_sales_your_bid_hasbeen_sent));
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.BidEventError event) {
        LogUtil.LOGI(TAG, "Received bid error");
        mIsStillSubmittingBid = false;
        boolean reEnableBidding = true;
        Exception error = event.getException();

        if (error instanceof IOException) {
            mLiveSalesBasePresenter.showMessage(getString(R.string.bidding_room_bid_error));
            mLastBid = 0;
        } else if (error instanceof LowBidRTException) {
            mLiveSalesBasePresenter.showInfoLabel(getString(R.string.bidding_room_outbid), 2000L);
        } else if (error instanceof BidAgainstSelfRTException) {
            // a bid against yourself leaves bidding disabled
            reEnableBidding = false;
        } else if (error instanceof RTServerException) {
            mLiveSalesBasePresenter.showError(getString(R.string.bidding_room_error_unable_process_bid));
        } else if (error instanceof ServerException) {
            mIsStillSubmittingBid = false;
            mLiveSalesBasePresenter.reEnableBidding();
            if (error instanceof MaxSpendableException) {
                CroutonWrapper.showAlert(LiveSalesActivity.this, getString(R.string.max_spendable_limit));
            } else {
                CroutonWrapper.showAlert(LiveSalesActivity.this, error.getMessage());
            }
        }

        // Re-sends the stored asking price so the displayed price returns to the current ask after
        // the failed attempt.
        onAskingPriceUpdate(mAskingPrice);

        if (reEnableBidding) {
            mLiveSalesBasePresenter.reEnableBidding();
        }

        mVibrator.vibrate(200);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.NewBidEvent event) {
        RTBid bid = event.getBid();
        String currencyString = CurrencyUtils.getSimpleCurrencyString(String.valueOf(bid.getAmount()), mAuction);

        mLiveSalesBasePresenter.onNewBid(bid.getAmount());

        if (mCurrentUserDetails == null || !mCurrentUserDetails.getId().equals(event.getBid().getUserId())) {
            String paddleNumber = bid.getPaddleNumber();
            if (paddleNumber.equals("floor")) {
                mLiveSalesBasePresenter.showMessage(String.format(getString(R.string.bidding_room_popup_message_floor_bid),
                        getString(R.string.floor_bid_paddle_number), currencyString));
            } else {
                mLiveSalesBasePresenter.showMessage(String.format(getString(R.string.bidding_room_popup_message_other_bid),
                        paddleNumber, currencyString));
            }
            isOutbid = true;
            // Pending stays true only when an absentee bid exists and its amount is above the new
            // bid. For example, an absentee bid of 500 against a bid of 400 gives true, while
            // against 500 it gives false.
            isPendingBid = !(mCurrentAbsenteeBid == null || !(Float.valueOf(mCurrentAbsenteeBid.getAbsenteeBid()) > bid.bid));
        } else {
            mLiveSalesBasePresenter.showMessage(String.format(getString(R.string.bidding_room_popup_message_you_bid),
                    currencyString));

            // The user's own bid arrived, so the delayed submitting check is cancelled, the info
            // label is hidden and the confirmed amount is recorded.
            clearBidConnectionHandler();
            mLiveSalesBasePresenter.showInfoLabel(false, null);
            mLastBid = bid.getAmount();

            if (bid.isActive()) {
                onUserBecomingHighestBidder(bid.getAmount());
            }
        }
        // set the asking price from the state
        onAskingPriceUpdate(bid.getState().getAskingPrice());

        mVibrator.vibrate(300);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        // Stores the user details that other handlers compare bid user ids against, and the video
        // metadata that decides the toggle's visibility. The toggle is looked up through mMenu
        // here.
        mCurrentUserDetails = event.getCurrentUserDetails();
        mVideoMetaData = event.getVideoMetaData();

        MenuItem toggle = mMenu.findItem(R.id.menu_video_toggle);
        toggle.setVisible(mVideoMetaData != null);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.AskingPriceChangedEvent event) {
        RTState state = event.getState();

        int askingPrice = state.getAskingPrice();
        onAskingPriceUpdate(askingPrice);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.CancelledBidEvent event) {
        Log.d("LiveSales", event.toString());

        // The warning goes only to the user whose bid was cancelled, but the asking price drops to
        // the cancelled amount for everyone.
        if (mCurrentUserDetails != null && mCurrentUserDetails.getId().equals(event.getBid().getUserId())) {
            mLiveSalesBasePresenter.showWarning(getString(R.string.live_sales_bid_cancelled));
            mLiveSalesBasePresenter.showBidCancelled();
        }

        // set the asking price from the cancelled bid amount
        onAskingPriceUpdate(event.getBid().getAmount());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.FairWarningEvent event) {
        // Passes the state's timer along with the warning. The vibration is two 100 ms pulses with
        // 50 ms gaps, then one 500 ms pulse.
        mLiveSalesBasePresenter.showWarning(getString(R.string.live_sales_fair_warning), event.getState().getTimer());
        mVibrator.vibrate(new long[]{0, 100, 50, 100, 50, 500}, -1);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LastCallEvent event) {
        mLiveSalesBasePresenter.showWarning(getString(R.string.live_sales_last_call));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.PlainMessageEvent event) {
        String msg = event.getState().message;
        if (msg != null) {
            mLiveSalesBasePresenter.showWarning(event.getState().message);
        }

        RTState state = event.getState();
        handleStateMessage(state);
        final RTBid bid = event.getState().getHighBid();
        if (bid != null && bid.getAmount() > 0) {
            mLiveSalesBasePresenter.setHighestBid(bid.getAmount());
            mLiveSalesBasePresenter.onNewBid(bid.getAmount());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotResumedEvent event) {

        int currentBid = event.getHighestBidAmount();
        if (mAskingPrice == 0) {
            mAskingPrice = event.getState().getAskingPrice();
        }
        int showPopupValue;

        if (event.isCurrentUserHighestBidder()) {
            onUserBecomingHighestBidder(currentBid);
            showPopupValue = currentBid;
        } else {
            mLiveSalesBasePresenter.onUserAskingPriceUpdate(mAskingPrice);
            showPopupValue = mAskingPrice;
        }

        mLiveSalesBasePresenter.showCurrentBidPopup(showPopupValue);

        // The state's asking price always wins after the popup. handleStateMessage then stores it
        // again and decides whether bidding is enabled.
        mAskingPrice = event.getState().getAskingPrice();
        mLiveSalesBasePresenter.setHighestBid(currentBid);
        handleStateMessage(event.getState());
        mVibrator.vibrate(800);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotPausedEvent event) {
        onLotPaused();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotClosedEvent event) {
        onLotClosed(event.getState());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.WonLotEvent event) {
        mLiveSalesBasePresenter.wonTheLot(event.getState());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        LogUtil.LOGI(TAG, "Received lot message");

        RTLotMessage lotMessage = event.getLotMessage();
        RTState state = lotMessage.getState();
        mAuctionLotSummaryEntry = lotMessage.getItem();

        mIsLivePostionUpToDate = false;
        loadAuctionLots(mAuctionLotSummaryEntry.getLotNumber());
        setUpPopupView();

        initRoom();
        handleStateMessage(state);
        mLiveSalesBasePresenter.dismissSlide();
        mLiveSalesBasePresenter.setCurrentLotNumber(mAuctionLotSummaryEntry.getLotNumber(), mAuctionLotSummaryEntry.getAuction().getLotCount());
        mLiveSalesBasePresenter.setAuctionLot(lotMessage.getItem());
        mLiveSalesBasePresenter.setIncrement(state.getIncrement());

        mLiveSalesBasePresenter.onConnected();

        final RTBid bid = state.getHighBid();
        // An active lot that already has a positive high bid shows it as the opening bid;
        // otherwise the popup shows the starting price.
        if (bid != null && state.isActive() && bid.getAmount() > 0) {
            mLiveSalesBasePresenter.setOpeningBid(bid.getAmount());
        } else {
            mLiveSalesBasePresenter.setAskingPricePopupMessage(state.getStartingPrice());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.HighestBidderEvent event) {

        mLastBid = event.getState().getHighBid().getAmount();
        onUserBecomingHighestBidder(mLastBid);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotPassedEvent event) {

        mLiveSalesBasePresenter.onLotPassed();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.PendingBidsEvent event) {
        mIsManualBiddingEnabled = true;
        if (mLiveSalesBasePresenter.isHighestBidder()) {
            onUserBecomingHighestBidder(0);
        }
        if (event.getPendingBid() != null) {
            mLiveSalesBasePresenter.showInfoLabel(true, getString(R.string.live_sales_your_bid_hasbeen_sent));
            isPendingBid = true;
            mLiveSalesBasePresenter.disableBidding();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.CurrentAbsenteeBidEvent event) {
        mIsManualBiddingEnabled = true;
        if (event.getCurrentAbsenteeBid().getAbsenteeBid() != null) {
            mCurrentAbsenteeBid = event.getCurrentAbsenteeBid().getAbsenteeBid();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.RejectedBidEvent event) {
        isOutbid = false;
        mLiveSalesBasePresenter.reEnableBiddingWithDelay(getString(R.string.live_sales_another_bid));
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        if (mLiveSalesBasePresenter != null) {
            mLiveSalesBasePresenter.checkSpectatorMode();
            setPaddleNumber();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Opens bidder registration for this auction with a registration type of 1.
            case R.id.btnRegisterToBid: {
                Intent intent = new Intent(LiveSalesActivity.this, BidderRegistrationActivity.class);
                intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
                intent.putExtra("registrationType", 1);
                startActivity(intent);
                break;
            }
            case R.id.lblView: {
                    setLotsMenuVisibility(true);
                    mLiveSalesBasePresenter.showCurrentLot();
                break;
            }
            case R.id.btnReconnect: {
                // Asks the service over the event bus to open a new web-socket connection, and
                // lets the presenter update its UI for the reconnect.
                EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
                eventBus.post(new LiveSales.RequestWebSocketConnectionEvent());

                mLiveSalesBasePresenter.onReconnect();
                break;
            }
        }

    }

    /**
     * Hides the progress container and rebuilds the tabs; it runs on creation and again for every
     * new lot.
     */
    private void initRoom() {
        mLiveSalesBasePresenter.showProgressContainer(false);
        setupTabs();
    }

    /**
     * Clears the asking price so the next resume takes its price from the event state.
     */
    private void onLotPaused() {
        mAskingPrice = 0;
        mLiveSalesBasePresenter.onLotPaused();
    }

    /**
     * Resets all per-lot bid tracking (outbid, pending, absentee bid and asking price) so none of
     * it carries over to the next lot.
     */
    private void onLotClosed(RTState state) {
        isOutbid = false;
        isPendingBid = false;
        mCurrentAbsenteeBid = null;

        mAskingPrice = 0;
        mLiveSalesBasePresenter.onLotClosed(state);
    }

    private void onLotNotOpened() {
        // Zeroes only the stored asking price; the presenter keeps the price it was last given.
        mAskingPrice = 0;

        mLiveSalesBasePresenter.onLotNotOpened();
    }

    @Override
    public void onSlideConfirmed() {
        mLastBid = mAskingPrice;
        mLiveSalesBasePresenter.setHighestBid(mAskingPrice);
        EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
        eventBus.post(new LiveSales.BidEvent(mAskingPrice));

        mIsStillSubmittingBid = true;
        scheduleBidConnectionHandler();
    }


    @Override
    public void onSlideStarted() {
        mLiveSalesBasePresenter.showMessage(getString(R.string.live_sales_agreeprice_info));
    }

    @Override
    public void onSlideStopped() {
    }

    /**
     * Applies a state snapshot. It first stores the asking price, then shows the opening popup
     * when there is no bid and the ask equals the starting price. It then chooses in order: an
     * active lot with no flags re-enables bidding. An outbid state re-enables, with a delay when
     * manual bidding is on and the presenter marks the user highest, and clears the outbid flag. A
     * pending bid with manual bidding stays disabled. Anything else calls onLotNotOpened, which
     * leaves mAskingPrice at 0.
     */
    private void handleStateMessage(RTState state) {
        int askingPrice = state.getAskingPrice();
        onAskingPriceUpdate(askingPrice);

        if ((state.getHighBid() == null || state.getHighBid().bid == 0) && state.getAskingPrice() == state.getStartingPrice()) {
            mLiveSalesBasePresenter.setAskingPricePopupMessage(state.getAskingPrice());
        }

        if (state.isActive() && !isOutbid && !isPendingBid) {
            mLiveSalesBasePresenter.reEnableBidding();
        } else if (isOutbid && !isPendingBid) {
            if (mIsManualBiddingEnabled && mLiveSalesBasePresenter.isHighestBidder()) {
                mLiveSalesBasePresenter.reEnableBiddingWithDelay(getString(R.string.bidding_room_outbid));
            } else {
                mLiveSalesBasePresenter.reEnableBidding();
            }
            isOutbid = false;
        } else if (isPendingBid && mIsManualBiddingEnabled) {
            mLiveSalesBasePresenter.disableBidding();
            mLiveSalesBasePresenter.showInfoLabel(true, getString(R.string.live_sales_your_bid_hasbeen_sent));
        } else {
            onLotNotOpened();
        }

        // Runs last so the highest-bidder display reflects this state after the bidding buttons
        // have been set.
        setUserHighestBidder(state);
    }

    /**
     * Marks the user as highest only when the user is known and the state's high bid is active and
     * carries the user's id; it never clears the highest-bidder mark.
     */
    private void setUserHighestBidder(RTState state) {
        if (mCurrentUserDetails != null) {
            RTBid mostRecentBid = state.getHighBid();

            if (mostRecentBid != null) {
                //check its active
                if (mostRecentBid.isActive()) {

                    //get user id
                    String userId = mostRecentBid.getUserId();
                    if (userId.equals(mCurrentUserDetails.getId())) {
                        mLastBid = mostRecentBid.getAmount();
                        onUserBecomingHighestBidder(mLastBid);
                    }
                }
            }
        }
    }

    private void onUserBecomingHighestBidder(int bidPrice) {
        // Passes the manual-bidding flag along with the price and then sets the presenter's
        // highest-bidder mark, which handleStateMessage and PendingBidsEvent read back.
        mLiveSalesBasePresenter.onUserBecomingHighestBidder(bidPrice, mIsManualBiddingEnabled);
        mLiveSalesBasePresenter.setIsHighestBidder(true);
    }

    private void onAskingPriceUpdate(int askingPrice) {
        // The single place where the asking price is both stored and forwarded, keeping the slide
        // bid amount equal to the displayed price.
        mAskingPrice = askingPrice;
        mLiveSalesBasePresenter.onUserAskingPriceUpdate(askingPrice);
    }

    private void scheduleBidConnectionHandler() {
        // If no answer has arrived 500 ms after a slide, the user is shown as highest at the
        // asking price with a "submitting" label. BidSentEvent and BidEventError stop this by
        // clearing the flag, and the user's own NewBidEvent removes the runnable.
        mBidConnectionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsStillSubmittingBid) {
                    onUserBecomingHighestBidder(mAskingPrice);
                    mLiveSalesBasePresenter.showInfoLabel(true, getString(R.string.biddingroom_submittingbid));
                }
            }
        }, 500);
    }

    private void clearBidConnectionHandler() {
        if (mBidConnectionHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mBidConnectionHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing until the first lot message sets the live lot. It then hides the lots menu item
     * and makes the all-lots list jump to the live lot's number.
     */
    public void onAllLotsButtonClicked() {

        if (mAuctionLotSummaryEntry != null) {

            //Hide the lots menu item
            setLotsMenuVisibility(false);

            //Have the menu go to the lot that is selected
            mLiveSalesBasePresenter.enableLotListModeMenu(true);
            mLiveSalesBasePresenter.onAllLotsButtonClicked();
            mLiveSalesBasePresenter.getAllLotsQueryFragment().jumpToLot(mAuctionLotSummaryEntry.getLotNumber(), mAuction);
        }
    }

    @Override
    public void onWatchLotError(Exception err) {
    }

    @Override
    public void onDescriptionClick(View lblDescription, AuctionLotDetailEntry lotDetailEntry) {

        // Passes the label's vertical screen position to the description dialog.
        if (lotDetailEntry != null) {
            int[] screenLocation = new int[2];
            lblDescription.getLocationOnScreen(screenLocation);

            DialogFragment newFragment = LotDescriptionFragment.newInstance(lotDetailEntry, screenLocation[1]);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onWatchArtistError(Exception err) {
    }

    @Override
    public void onAuctionItemClick(int position, AuctionSummaryEntry auction) {
    }

    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry item) {

        // Tapping the live lot returns to the current-lot view and shows the lots menu item; any
        // other lot opens its details.
        if (mAuctionLotSummaryEntry != null && item.getLotNumber().equals(mAuctionLotSummaryEntry.getLotNumber())) {

            //the live lot - show the current lot view
            setLotsMenuVisibility(true);
            mLiveSalesBasePresenter.showCurrentLot();
        } else {
            // show the item
            mLiveSalesBasePresenter.showLotDetails(item);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onItemThumbnailClick(LotImageRecord[] imageRecords, ImageView view, int position) {
        // Converts the array to an ArrayList for the intent extra. The thumbnail bounds computed
        // below only launch the image viewer when the view has a drawable; otherwise the tap does
        // nothing.
        ArrayList<LotImageRecord> imageRecordsList = new ArrayList<LotImageRecord>(imageRecords.length);
        for (LotImageRecord record : imageRecords) {
            imageRecordsList.add(record);
        }
        Intent i = new Intent(this, ImageReviewActivity.class);
        i.putExtra(ImageReviewActivity.ARG_IMAGE_RECORDS, imageRecordsList);
        i.putExtra(ImageReviewActivity.ARG_SELECTED_IMAGE_POS, position);

        // get the bounds of the thumbnail and send shift data
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);

        int left = screenLocation[0];
        int top = 0;
        int width = view.getWidth();
        int height = 0;
        Drawable drawable = view.getDrawable();

        if (drawable != null) {

            // first get scalar
            float scale = (float) view.getWidth() / drawable.getIntrinsicWidth();
            height = (int) (drawable.getIntrinsicHeight() * scale);

            int thumbnailTopOffsetFromView = height - view.getHeight();

            top = screenLocation[1] - thumbnailTopOffsetFromView;

            i.putExtra("com.fentazo.auctions.leftPos", left);
            i.putExtra("com.fentazo.auctions.topPos", top);
            i.putExtra("com.fentazo.auctions.width", width);
            i.putExtra("com.fentazo.auctions.height", height);

            startActivity(i);
            // Turns off the default window animation for this launch.
            overridePendingTransition(0, 0);
        }
    }

    public void setLotsMenuVisibility(boolean visibility) {
        mIsMenuLotsVisible = visibility;
        invalidateOptionsMenu();
    }

    /**
     * Posts the leave-room request on the live-sales bus before stopping the service with an
     * explicit intent.
     */
    private void stopLiveSalesService() {
        LogUtil.LOGD(TAG, "Issue Kill command to service");
        //Ask the service to leave the room
        ((BaseApplication) getApplication()).getLiveSalesEventBus().post(new LiveSales.LeaveRoomEvent());

        //Stop Service - stops connection with server.
        Intent intent = new Intent(this, LiveAuctionService.class);
        stopService(intent);
    }

    private void startLiveSalesServiceTimer() {
        // Cancels any running countdown first, so only one pending stop exists at a time.
        stopLiveSalesServiceTimer();
        mLiveServiceTimer = new CountDownTimer(SERVICE_TIMER_SLEEP_TIME_TILL_DEATH_MILLIS, SERVICE_TIMER_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.LOGD(TAG, (millisUntilFinished / SERVICE_TIMER_INTERVAL_MILLIS) + "s left to stop service");
            }

            @Override
            public void onFinish() {
                stopLiveSalesService();
            }
        }.start();
    }

    private void stopLiveSalesServiceTimer() {
        // Cancels without clearing the field; a later start replaces it.
        if (mLiveServiceTimer != null) {
            mLiveServiceTimer.cancel();
        }
    }

    @Override
    public void onBrowseLotsClicked() {
        // Sends the presenter to its first tab.
        mLiveSalesBasePresenter.goToFirstTab();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LotQueryResponseEvent event) {

        // Ignores any response whose URL differs from the latest timeline request.
        if (event.getRequestUrl().equals(mLoadTimeLineViewLotsUrl)) {

            if (mIsFirstLoadOfTimeline) {
                //Update Smart Pager Total Items
                mSmartPaginationHelper.setTotalItems(event.getQueryInfo().getTotalResultCount());
            }

            // The raw cast treats the event's lots as lot summaries for the pagination helper.
            final List<AuctionLotSummaryEntry> items = (List) event.getLots();

            if (!mIsLivePostionUpToDate) {
                // Keeps tracking the last known position in case the live lot is not on this page.
                // The search compares lot identities with the live lot, so it relies on a lot
                // message having set mAuctionLotSummaryEntry.
                mSmartPaginationHelper.setPositionToTrack(mLiveLotPosition);

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getLotIdentity().equals(mAuctionLotSummaryEntry.getLotIdentity())) {
                        // Converts the page index to an absolute position. For example, a page
                        // starting at offset 40 with a match at index 3 gives position 43, which
                        // is tracked and scrolled to.
                        mLiveLotPosition = event.getQueryInfo().getPageStartOffset() + i;

                        mSmartPaginationHelper.setPositionToTrack(mLiveLotPosition);
                        mSmartPaginationHelper.scrollToPosition(mLiveLotPosition);
                    }
                }
                mIsLivePostionUpToDate = true;
            }

            // Adds the page at its absolute offset, whether or not the live lot was found in it.
            mSmartPaginationHelper.addItems(items, event.getQueryInfo().getPageStartOffset());
        }
    }

    private void setupRecyclerView() {
        mTimelineRecycler = (RecyclerView) findViewById(R.id.timelineRecyclerView);
        HorizontalFastScroller horizontalFastScroller = (HorizontalFastScroller) findViewById(R.id.fastscroller);
        // The helper drives both item taps and page loads, routing them back to onItemClicked and
        // loadMore.
        mSmartPaginationHelper = new SmartPaginationHelper(this, mTimelineRecycler);

        mSmartPaginationHelper.setOnItemClickListener(new SmartPaginationRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AuctionLotSummaryEntry item) {
                LiveSalesActivity.this.onItemClicked(item);
            }
        });

        mSmartPaginationHelper.setSmartPaginationListener(new SmartPaginationRecyclerAdapter.SmartAdapterPaginationListener() {
            @Override
            public void onPageLoad(int page, int itemsPerPage) {
                loadMore(page, itemsPerPage);
            }
        });

        setUpPopupView();
        horizontalFastScroller.setRecyclerView(mTimelineRecycler);
    }

    private void setUpPopupView() {
        TimelinePopupItemView timelineLeftPopupItemView = ((TimelinePopupItemView) findViewById(R.id.leftPopupView));
        // Both popups show the current live lot and are handed to the pagination helper; this is
        // called again for each new lot message.
        timelineLeftPopupItemView.setEntry(mAuctionLotSummaryEntry);
        TimelinePopupItemView timelineRightPopupItemView = ((TimelinePopupItemView) findViewById(R.id.rightPopupView));
        timelineRightPopupItemView.setEntry(mAuctionLotSummaryEntry);
        mSmartPaginationHelper.setViewPopup(timelineLeftPopupItemView, timelineRightPopupItemView);
    }

    private void loadAuctionLots(String goToLot) {
        // Requests the page that contains the given lot number, with a fixed page size of 20.
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(mAuction.getLotUrl());
        builder.goToLot(goToLot);
        builder.setPageSize(TIMELINE_VIEW_ITEMS_PER_PAGE);
        mLoadTimeLineViewLotsUrl = builder.build();
        BaseApplication.getAppInstance().getLotController().getLots(mLoadTimeLineViewLotsUrl, true);
    }

    private void loadMore(int page, int itemsPerPage) {
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(mAuction.getLotUrl());
        // Requests by offset; for example, page 2 with 20 items per page gives offset 40. The page
        // size sent is always the constant, whatever itemsPerPage is.
        builder.setOffset(page * itemsPerPage);
        builder.setPageSize(TIMELINE_VIEW_ITEMS_PER_PAGE);
        mLoadTimeLineViewLotsUrl = builder.build();
        BaseApplication.getAppInstance().getLotController().getLots(mLoadTimeLineViewLotsUrl, true);
    }

    public void onItemClicked(AuctionLotSummaryEntry auctionLotSummaryEntry) {
        // Ignores null entries, entries flagged fake, and the live lot; any other lot opens its
        // details. The comparison reads the live lot's number, so a lot message must already have
        // arrived.
        if (auctionLotSummaryEntry != null) {
            if (!auctionLotSummaryEntry.isFake()) {
                if (!auctionLotSummaryEntry.getLotNumber().equals(mAuctionLotSummaryEntry.getLotNumber())) {
                    // show the item
                    mLiveSalesBasePresenter.showLotDetails(auctionLotSummaryEntry);
                }
            }
        }
    }

    @Override
    public LotItemReviewFragment getLotItemReviewFragment() {
        // Hands the review fragment held by the presenter to the item-review callbacks.
        return mLiveSalesBasePresenter.getLotItemReviewFragment();
    }
}
