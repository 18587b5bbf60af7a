/*
 * Shows one auction lot in a single-pane screen, hosting either a lot-review fragment or a
 * flash-auction fragment picked from the launching intent's extras. handleIntent runs during
 * onCreate and stores the lot id and summary entry, which the push receiver and the live-now badge
 * read later. When lot details arrive through onLotDetailResponse, a timed auction gets a
 * one-second CountDownTimer that updates the time-left view, the action-bar subtitle and the
 * fragment text. onStart rebuilds that timer from the cached details and registers the receiver,
 * and onStop undoes both. The live-now badge starts joining the auction room, and the join success
 * or error events then open the live sales screen or the registration flow.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentazo.auctions.FlashAuctionItemReviewFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.TimeLeftView;
import com.fentazo.auctions.util.AuctionController;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

public class ItemReviewSinglePaneActivity extends ItemReviewBaseActivity {

    /**
     * Container id used both to add the fragment in handleIntent and to look it up in
     * getLotItemReviewFragment, so the two must stay the same.
     */
    private static final int FRAGMENT_LOT_DETAILS_REF = R.id.fragment;
    /**
     * At most one countdown runs at a time: initTimeLeftStatusBar cancels the previous one through
     * stopTimer before it creates a new one.
     */
    private CountDownTimer mCurrentCountdownTimer;
    /**
     * Looked up only when the auction is still open at the time a countdown starts; the tick and
     * finish callbacks check it for null because it may never be set.
     */
    private TimeLeftView mTimeLeftView;
    /**
     * Filled from the intent extras only when the lot was passed directly; it stays null when the
     * screen is opened from a lot URL.
     */
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    /**
     * Taken from the summary entry's auction in initLiveSales; while it is null, joinNowIfPossible
     * does nothing.
     */
    private AuctionSummaryEntry mAuction;
    /**
     * Compared, ignoring case, with a notification's affected row id to decide whether an outbid
     * message concerns this screen.
     */
    private String mLotItemID;
    /**
     * Set only by onLotDetailResponse, and only when both the entry and its auction are non-null;
     * onStart reads it to restart the countdown.
     */
    private AuctionLotDetailEntry mAuctionLotDetailEntry;

    /**
     * Registered in onStart at priority 100 for the ordered broadcast named after
     * PushNotification. It consumes only outbid messages for the lot shown here, and only while
     * the lot fragment exists.
     */
    private BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handle push notifications
            PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);
            // The event type is trimmed and compared ignoring case, so other notification types
            // fall through untouched.
            if (notification.getEventType().trim().compareToIgnoreCase(PushNotification.MSG_OUTBID_NOTIFICATION) == 0) {
                // only refresh when the notification concerns the lot shown here
                if ((mLotItemID != null) && (mLotItemID.compareToIgnoreCase(notification.getAffectedRowId()) == 0)) {
                    LotItemReviewFragment f = (LotItemReviewFragment) getLotItemReviewFragment();
                    if (f != null) {
                        f.refresh();
                        // The broadcast is aborted only after a refresh, so lower-priority
                        // receivers still get it when no lot fragment could handle it.
                        abortBroadcast();
                    }
                }
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_item_review;
    }

    @Override
    public LotItemReviewFragment getLotItemReviewFragment() {

        // Returns null while a flash-auction fragment or no fragment occupies the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(FRAGMENT_LOT_DETAILS_REF);

        return fragment instanceof LotItemReviewFragment
                ? (LotItemReviewFragment) fragment
                : null;
    }

    @Override
    public void onClick(View v) {

        // Only the live-now badge is handled here; every other click goes to the base activity.
        switch (v.getId()) {
            case R.id.live_now_clickable_badge:
                onJoinNowButtonClicked();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * For example, with 90000 ms left the timer ticks about once a second and shows the remaining
     * time, then hides the view, refreshes the fragment and marks the lot closed. If the auction
     * is already closed (an extended-time lot), the subtitle reads "auction closed" and the
     * countdown text goes into the fragment instead.
     */
    protected void initTimeLeftStatusBar(long millisecondsUntilFinished) {
        // When the auction is closed, the view is not looked up, so mTimeLeftView keeps whatever
        // it held before.
        if (!mAuctionLotDetailEntry.isAuctionClosed()) {
            mTimeLeftView = (TimeLeftView) findViewById(R.id.timeLeftView);
            mTimeLeftView.setTime(millisecondsUntilFinished);
        }
        // Cancelling first matters because both onStart and onLotDetailResponse can call this, and
        // two live timers would fight over the subtitle.
        stopTimer();
        mCurrentCountdownTimer = new CountDownTimer(millisecondsUntilFinished, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mTimeLeftView != null) {
                    mTimeLeftView.setTime(millisUntilFinished);
                }
                String auctionTimeLeftText = DateUtils.convertDateToTimeLeftString(millisUntilFinished);
                String lotTimeLeftText;
                // Closed auction with a lot still running on extended time: the subtitle stays
                // fixed and only the fragment shows the countdown.
                if (mAuctionLotDetailEntry.isAuctionClosed()) {
                    lotTimeLeftText = getString(R.string.auction_closed);
                    LotItemReviewFragment f = getLotItemReviewFragment();
                    if (f != null) {
                        f.setTimeLeftText(auctionTimeLeftText);
                    }
                } else
                    lotTimeLeftText = auctionTimeLeftText;
                getSupportActionBar().setSubtitle(lotTimeLeftText);
            }

            @Override
            public void onFinish() {
                if (mTimeLeftView != null) {
                    mTimeLeftView.setVisibility(View.GONE);
                }
                // The fragment is refreshed before its text is set to "lot closed", so reloaded
                // data does not follow the closed label.
                LotItemReviewFragment f = getLotItemReviewFragment();
                if (f != null) {
                    f.refresh();
                }
                getSupportActionBar().setSubtitle(getString(R.string.auction_closed));
                if (f != null) {
                    f.setTimeLeftText(getString(R.string.lot_closed));
                }
            }
        };
        mCurrentCountdownTimer.start();
    }

    /**
     * Does nothing when no timer exists; nulling the field lets the tick and finish checks and
     * later calls see that nothing is running.
     */
    protected void stopTimer() {
        if (mCurrentCountdownTimer != null) {
            mCurrentCountdownTimer.cancel();
            mCurrentCountdownTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // this must be before super
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setToolbarProgressBarVisibility(false);
        setMenuDrawerEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // force at least one fragment is immediately visible
        handleIntent(getIntent());

        setTitle(getString(R.string.activity_title_auction_lot_review));

        // Must run after handleIntent, because it reads the summary entry that handleIntent
        // stored.
        initLiveSales();

    }

    /**
     * On the first start no lot details have arrived yet, so only the receiver is registered.
     * After a stop, the cancelled countdown is rebuilt from the cached details.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register to receive push notification messages
        final IntentFilter filter = new IntentFilter(PushNotification.class.getName());
        // A higher priority puts this receiver ahead of lower-priority ones in the ordered
        // broadcast, which lets it abort the message.
        filter.setPriority(100);
        registerReceiver(mPushNotificationReceiver, filter);
        // The auction's remaining time picks the branch, but the countdown runs on the lot's own
        // remaining time. A timed auction with no time left shows "closed" and counts down only
        // for an extended-time lot still in progress.
        if (mAuctionLotDetailEntry != null && mAuctionLotDetailEntry.getAuction().isTimedAuction()
                && mAuctionLotDetailEntry.getAuctionTimeLeftInMillis() > 0) {
            initTimeLeftStatusBar(mAuctionLotDetailEntry.getTimeLeftInMillis());
        } else if (mAuctionLotDetailEntry != null && mAuctionLotDetailEntry.getAuction().isTimedAuction()) {
            getSupportActionBar().setSubtitle(R.string.auction_closed);
            if (mAuctionLotDetailEntry.hasExtendedTime() && mAuctionLotDetailEntry.isAuctionLotInProgress()) {
                initTimeLeftStatusBar(mAuctionLotDetailEntry.getTimeLeftInMillis());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with registerReceiver in onStart, so the receiver is active only while the
        // activity is started.
        unregisterReceiver(mPushNotificationReceiver);

        stopTimer();
    }

    /**
     * Does nothing when the intent has no extras. The item-type string doubles as the fragment
     * tag, so findFragmentByTag finds a fragment restored after recreation.
     */
    protected void handleIntent(Intent intent) {

        final Bundle args = intent.getExtras();
        if (args != null) {

            String fragmentType = args.getString(ARG_ITEM_TYPE);
            // A missing flag counts as false.
            final boolean isPast = args.getBoolean(".isPast", false);

            final FragmentManager fm = getSupportFragmentManager();

            // reuse existing so we never add twice after config change
            Fragment fragment = fm.findFragmentByTag(fragmentType);

            if (fragment == null) {

                if (LotItemReviewFragment.TAG.equals(fragmentType)) {

                    final AuctionLotSummaryEntry lotItem = args.getParcelable(LotItemReviewFragment.ARG_LOT_ITEM);
                    mAuctionLotSummaryEntry = lotItem;
                    // Without a parcelled lot, the screen needs a lot URL and throws
                    // IllegalArgumentException when neither is given. In this case the lot id and
                    // notification id come from the extras.
                    if (mAuctionLotSummaryEntry == null) {
                        //try to load from a URL
                        final String lotUrl = args.getString(LotItemReviewFragment.ARG_URL);
                        if (lotUrl == null) {
                            throw new IllegalArgumentException("ItemReviewBaseActivity must be launched with an " +
                                    "ARG_LOT_ITEM OR ARG_URL supplied");
                        }
                        mLotItemID = args.getString(LotItemReviewFragment.ARG_LOT_ITEM_ID);
                        // getInt returns 0 when the extra is absent.
                        int notificationID = args.getInt("notificationID");

                        fragment = LotItemReviewFragment.createInstance(lotUrl);

                        // Clear this notification from the notification manager
                        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels the notification posted with the lot id as tag and this id, so
                        // opening the lot clears its notification.
                        mgr.cancel(mLotItemID, notificationID);
                    } else {
                        mLotItemID = lotItem.getId();
                        fragment = LotItemReviewFragment.createInstance(lotItem, isPast);

                    }
                } else if (FlashAuctionItemReviewFragment.TAG.equals(fragmentType)) {
                    // The flash path sets neither mLotItemID nor the summary entry, so the outbid
                    // receiver and the live badge stay inactive.
                    fragment = new FlashAuctionItemReviewFragment();
                }
                FragmentTransaction txn = fm.beginTransaction();
                txn.add(FRAGMENT_LOT_DETAILS_REF, fragment, fragmentType);
                txn.commit();
            } else if (LotItemReviewFragment.TAG.equals(fragmentType)) {
                mAuctionLotSummaryEntry = args.getParcelable(LotItemReviewFragment.ARG_LOT_ITEM);
                mLotItemID = mAuctionLotSummaryEntry != null
                        ? mAuctionLotSummaryEntry.getId()
                        : args.getString(LotItemReviewFragment.ARG_LOT_ITEM_ID);
            }
        }
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        boolean result;

        switch (id) {
            // Up behaves like back and returns to the previous screen.
            case android.R.id.home:
                super.onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The base class handles the response first. Responses without an auction are ignored here and
     * leave any earlier cached entry in place. The branches match onStart.
     */
    @Override
    public void onLotDetailResponse(AuctionLotDetailEntry auctionLotDetailEntry) {
        super.onLotDetailResponse(auctionLotDetailEntry);
        if (auctionLotDetailEntry != null && auctionLotDetailEntry.getAuction() != null) {
            mAuctionLotDetailEntry = auctionLotDetailEntry;
            if (auctionLotDetailEntry.getAuction().isTimedAuction() && auctionLotDetailEntry.getAuctionTimeLeftInMillis() > 0) {
                initTimeLeftStatusBar(auctionLotDetailEntry.getTimeLeftInMillis());
            } else if (auctionLotDetailEntry.getAuction().isTimedAuction()) {
                getSupportActionBar().setSubtitle(R.string.auction_closed);
                if (mAuctionLotDetailEntry.hasExtendedTime() && mAuctionLotDetailEntry.isAuctionLotInProgress()) {
                    initTimeLeftStatusBar(mAuctionLotDetailEntry.getTimeLeftInMillis());
                }
            }
        }
    }

    /**
     * Read from the fragment, not from mAuctionLotSummaryEntry; returns null when no lot fragment
     * is hosted.
     */
    @Override
    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {

        final LotItemReviewFragment itemReviewFragment = getLotItemReviewFragment();

        return itemReviewFragment != null
                ? itemReviewFragment.getItem()
                : null;
    }

    /**
     * Users who are not registered get a login dialog, which opens AuthActivity for a result
     * (request code 123) and asks it to return to this screen.
     */
    public void onJoinNowButtonClicked() {
        if (AuthController.getInstance().isRegistered()) {
            joinNowIfPossible();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_bidding_room)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent i = new Intent(ItemReviewSinglePaneActivity.this, AuthActivity.class);
                            i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                            startActivityForResult(i, 123);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }
    }

    /**
     * The spinner replaces the badge until a join response or error event hides it again.
     */
    private void joinNowIfPossible() {
        if (mAuction != null) {
            AuctionController auctionController = getAuctionController();
            auctionController.joinAuctionRoom(this, mAuction);
            showProgressBar(true);
        }
    }

    /**
     * Handles a successful join: the join response and the auction are handed on to the live sales
     * screen.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        showProgressBar(false);
        final Intent intent = new Intent(this, LiveSalesActivity.class);
        intent.putExtra(LiveAuctionService.JOIN_ROOM_RESPONSE_KEY, event.getJoinRoomResponse());
        intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
        startActivity(intent);
    }

    /**
     * If the user is registered to the auction, only a DECLINED pending state shows a dialog and
     * other states do nothing. A user who is not registered is sent to auction registration.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        showProgressBar(false);
        final UserController userController = getUserController();
        if (userController.isRegisteredToAuction(mAuction.getId())) {
            final RegistrationEntry.PendingRegistrationState registrationState =
                    userController.getAuctionRegistration(mAuction.getId()).getPendingRegistrationState();
            switch (registrationState) {
                case DECLINED:
                    showDeclinedRegistrationDialog();
                    break;
            }
        } else {
            startAuctionRegistration();
        }
    }

    /**
     * Registration is opened with a registrationType extra of 1. Users who are not logged in get a
     * login dialog, and AuthActivity is started without waiting for a result.
     */
    private void startAuctionRegistration() {
        if (AuthController.getInstance().isRegistered()) {
            Intent intent = new Intent(this, BidderRegistrationActivity.class);
            intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
            intent.putExtra("registrationType", 1);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_to_bid)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent i = new Intent(ItemReviewSinglePaneActivity.this, AuthActivity.class);
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }
    }

    /**
     * mAuction is set whenever a summary entry exists. The blinking badge appears only when the
     * tenant enables live sales and the auction has a realtime server URL.
     */
    private void initLiveSales() {
        boolean liveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        if (mAuctionLotSummaryEntry != null) {
            mAuction = mAuctionLotSummaryEntry.getAuction();
            final AuctionSummaryEntry auction = mAuctionLotSummaryEntry.getAuction();
            boolean hasRealtimeServerUrl = auction.getRealtimeServerUrl() != null;
            if (liveSalesEnabled && hasRealtimeServerUrl) {
                View liveNowBadge = findViewById(R.id.live_now_clickable_badge);
                liveNowBadge.setVisibility(View.VISIBLE);
                liveNowBadge.setOnClickListener(this);
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
                liveNowBadge.startAnimation(myFadeInAnimation);
            }
        }
    }

    /**
     * true hides the badge layout and shows its progress bar; false does the reverse.
     */
    private void showProgressBar(boolean show) {
        View view = findViewById(R.id.layoutLiveNowBadge);
        view.setVisibility(show ? View.GONE : View.VISIBLE);
        View progressBar = findViewById(R.id.progressBarLiveNowBadge);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
