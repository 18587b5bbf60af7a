/*
 * Drives the live-auction bidding room screen of a LiveSalesActivity. The constructor looks up the
 * activity's views, and the activity then feeds connection, lot and bid events into the on...
 * methods. Those methods switch between the slide-to-bid control and an info-label/reconnect area,
 * and fill the current-bid text, popup messages and footer. Shared flags (spectator mode,
 * bids-as-info-label, highest bidder, all-lots and item-review visibility) decide what each event
 * changes, while subclasses supply tab setup, menu visibility and mode handling. Lot-details and
 * all-lots layers are opened by the navigation methods and unwound in reverse by onBackPressed,
 * and setAuctionLot must run before the footer, opening-bid or won-lot code reads mAuctionLot.
 */
package com.fentazo.auctions.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.adapter.LiveSalesAdapter;
import com.fentazo.auctions.adapter.LiveSalesLotsAdapter;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.ui.widget.AuctionMessagePopupView;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.ui.widget.SlidingTabLayout;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LiveSalesBasePresenter {

    public static final int LOT_NUMBER_NOT_INITIALIZED = -1;

    protected static final String TAG_ALL_LOTS = "allLots";
    /**
     * Tag under which showLotDetails adds the lot review fragment, so removeLotDetails can find
     * that same fragment again through the fragment manager.
     */
    protected static final String TAG_LOT_DETAILS = "lotDetailsTag";

    protected LiveSalesActivity liveSalesActivity;
    /**
     * Pending delayed re-enable of bidding, or null when none is scheduled; disableBidding cancels
     * and clears it, so at most one such timer is live at a time.
     */
    Timer reEnableTimer;
    protected SlideActionView mSlideToBidView;
    protected FixedSlidingTabLayout mSlidingTabLayout;
    protected LinearLayout mRoomInfoContainer;
    protected TextView mLblCurrentBid;
    protected TextView mLblCurrentLotNumber;
    protected TextView mLblIncrement;
    protected AuctionMessagePopupView mMessagePopupView;
    protected ViewPager mViewPager;
    protected LiveSalesAdapter mAdapter;
    /**
     * Reset to false by both re-enable paths; while true, onUserAskingPriceUpdate leaves the slide
     * control as it is instead of re-enabling it.
     */
    protected boolean mIsHighestBidder;
    protected ViewPager mLotsViewPager;
    protected LiveSalesLotsAdapter mLotsAdapter;
    protected boolean mIsAllLotsVisible = false;
    protected LotItemReviewFragment mLotItemReviewFragment;
    protected LinearLayout mTabletLayout;
    protected ScrollView mItemReviewContainer;
    protected AuctionSummaryEntry mAuction;
    /**
     * Last amount shown as the current bid. It is written by onNewBid (bidders only),
     * setHighestBid, setOpeningBid and setAskingPricePopupMessage, and read by the footer and by
     * checkSpectatorMode when it replays the bid.
     */
    protected int mCurrentBid;
    /**
     * Stays null until setCurrentLotNumber runs; showCurrentBidPopup shows nothing while it is
     * null.
     */
    protected String mCurrentLotNumber = null;
    protected boolean mIsLotListModeMenuEnabled = false;
    protected TextView mLblInfo;
    protected View mContainerReconnect;
    protected Button mBtnReconnect;
    protected Button mRegisterToBidButton;
    protected ProgressBar mProgressReconnecting;
    protected View mProgressContainer;
    /**
     * Set true by showSpectatorModeInfo and back to false by checkSpectatorMode for registered
     * users; while true, bid and lot events leave the slide control alone unless
     * mShowBidsAsInfoLabel is also set.
     */
    protected boolean mIsSpectatorMode;
    /**
     * Only consulted in spectator mode, where it routes bids and lot-state messages to the info
     * label. showBidsAsInformation sets it and only checkSpectatorMode clears it.
     */
    protected boolean mShowBidsAsInfoLabel;
    /**
     * A color resource id, not a color value; the tab colorizer resolves it on every call, so
     * changing this field affects the next redraw.
     */
    protected int mTabIndicatorColorId = R.color.theme_color;
    protected boolean mIsItemReviewVisible = false;
    private FrameLayout mContainerSlider;
    private FrameLayout mContainerAuctionInfoFooter;
    protected LinearLayout mContainerMain;
    protected int mMode;
    protected int mLotsCount;
    /**
     * Written by both the lots pager and the sliding tab layout page listeners, so it holds
     * whichever page selection fired last.
     */
    protected int mSelectedPosition;
    protected AuctionLotDetailEntry mAuctionLot;

    public LiveSalesBasePresenter(LiveSalesActivity activity, AuctionSummaryEntry auction) {
        mAuction = auction;
        liveSalesActivity = activity;
        // init runs inside this constructor, before a subclass constructor body and its field
        // initializers. Subclass overrides of init or of methods it reaches therefore see their
        // own fields still unset.
        init();
    }

    /**
     * With a null auction no view is looked up and every view field stays null, so the rest of the
     * presenter needs a non-null auction here.
     */
    public void init() {
        if (mAuction != null) {
            mSlideToBidView = (SlideActionView) liveSalesActivity.findViewById(R.id.slideActionView);
            // The activity itself receives slide events and the clicks of the reconnect button,
            // the view label and the register-to-bid button.
            mSlideToBidView.setListener(liveSalesActivity);
            mSlideToBidView.setColorTheme(R.color.grey_3e);
            mContainerReconnect = liveSalesActivity.findViewById(R.id.containerReconnect);
            mLblInfo = (TextView) liveSalesActivity.findViewById(R.id.lblInfo);
            mProgressReconnecting = (ProgressBar) liveSalesActivity.findViewById(R.id.progressBarReconnecting);
            mBtnReconnect = (Button) liveSalesActivity.findViewById(R.id.btnReconnect);
            mBtnReconnect.setOnClickListener(liveSalesActivity);

            mProgressContainer = liveSalesActivity.findViewById(R.id.containerProgress);

            mMessagePopupView = (AuctionMessagePopupView) liveSalesActivity.findViewById(R.id.messagePopupView);

            mLblCurrentBid = (TextView) liveSalesActivity.findViewById(R.id.lblCurrentBid);
            mLblCurrentLotNumber = (TextView) liveSalesActivity.findViewById(R.id.lblLotNumber);

            mRoomInfoContainer = (LinearLayout) liveSalesActivity.findViewById(R.id.containerRoomInfo);

            mSlidingTabLayout = (FixedSlidingTabLayout) liveSalesActivity.findViewById(R.id.slidingTabs);
            mItemReviewContainer = (ScrollView) liveSalesActivity.findViewById(R.id.scrollItemReview);

            mContainerSlider = (FrameLayout) liveSalesActivity.findViewById(R.id.containerSlider);
            mContainerAuctionInfoFooter = (FrameLayout) liveSalesActivity.findViewById(R.id.containerAuctionInfoFooter);
            TextView viewButton = (TextView) liveSalesActivity.findViewById(R.id.lblView);
            viewButton.setOnClickListener(liveSalesActivity);

            mRegisterToBidButton = (Button) liveSalesActivity.findViewById(R.id.btnRegisterToBid);
            mRegisterToBidButton.setOnClickListener(liveSalesActivity);

            // Must come after the view lookups above, because initSlidingTabsLayout dereferences
            // mSlidingTabLayout.
            initViewPagers();
        }
    }

    /**
     * Returns true when one layer was closed and false to let the activity handle back. Review
     * over all-lots closes only the review and keeps the footer. Review alone closes and brings
     * back the slider. All-lots alone leaves that mode and rebuilds tabs. Otherwise the slider is
     * shown and false is returned.
     */
    public boolean onBackPressed() {

        if (mIsItemReviewVisible && mIsAllLotsVisible) {
            removeLotDetails();
            setContainerSliderVisibility(false);
        } else if (mIsItemReviewVisible && !mIsAllLotsVisible) {
            removeLotDetails();
            setContainerSliderVisibility(true);
        } else if (mIsAllLotsVisible) {
            mIsAllLotsVisible = false;
            setupTabs();
            setContainerSliderVisibility(true);
        } else {
            setContainerSliderVisibility(true);
            return false;
        }
        return true;
    }

    /**
     * Puts the room into its pre-connection state: bidding disabled, a connecting text on the
     * slide, and the progress overlay visible until showProgressContainer(false) hides it.
     */
    public void firstInit() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setForegroundText(liveSalesActivity.getString(R.string.bidding_room_connecting));
        mSlideToBidView.invalidate();
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adapters and pagers are created only on the first call and reused afterwards, while adapters
     * and listeners are re-attached on every call. From the constructor, mAuctionLot has not been
     * assigned yet, so the live adapter starts with a null lot.
     */
    public void initViewPagers() {
        if (mAdapter == null) {
            mAdapter = new LiveSalesAdapter(liveSalesActivity.getSupportFragmentManager(), mAuctionLot, mAuction, null);
        }
        if (mViewPager == null) {
            mViewPager = (ViewPager) liveSalesActivity.findViewById(R.id.viewPager);
        }
        mViewPager.setAdapter(mAdapter);
        // Invalidating the options menu on each page change makes the activity rebuild its menu
        // for the page now showing.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
            }
        });

        // mMode is read only when this adapter is first built; from the constructor that is the
        // int default 0, and a later setMode does not rebuild the adapter here.
        if (mLotsAdapter == null) {
            mLotsAdapter = new LiveSalesLotsAdapter(liveSalesActivity.getSupportFragmentManager(), mAuction,
                    liveSalesActivity.isTablet(), mMode);
        }
        if (mLotsViewPager == null) {
            mLotsViewPager = (ViewPager) liveSalesActivity.findViewById(R.id.viewPagerLots);
        }
        mLotsViewPager.setAdapter(mLotsAdapter);
        mLotsViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
                mSelectedPosition = position;
            }
        });
        initSlidingTabsLayout();
    }

    public void initSlidingTabsLayout() {
        // Same handling as the lots pager listener, so both report into the shared
        // mSelectedPosition.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
                mSelectedPosition = position;
            }
        });

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return liveSalesActivity.getResources().getColor(mTabIndicatorColorId);
            }

            @Override
            public int getDividerColor(int position) {
                // A color int of 0 is fully transparent, so no divider is drawn between tabs.
                return 0;
            }
        });
    }

    /**
     * Called right after mIsAllLotsVisible changes in onBackPressed, onAllLotsButtonClicked,
     * onWatchedLotsButtonClicked and showCurrentLot.
     */
    public abstract void setupTabs();

    public abstract void goToFirstTab();

    public abstract void setMenuItemVisibility(Menu menu);

    public abstract void setMode(int mode);

    /**
     * Spectators get no change here. Bidders see an initializing label in place of the slide until
     * an asking-price update or re-enable brings the slide back.
     */
    public void onConnectionSuccess() {
        if (!mIsSpectatorMode) {
            showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_initializing));
            mMessagePopupView.setConnected(true);
        }
    }

    /**
     * Leaves only the reconnect button visible. Passing null to showInfoLabel shows the reconnect
     * container but hides the text label, and also turns the slide from INVISIBLE to GONE.
     */
    public void onConnectionError() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setForegroundText(liveSalesActivity.getString(R.string.bidding_room_connection_error));
        mSlideToBidView.setVisibility(View.INVISIBLE);
        mLblInfo.setVisibility(View.GONE);
        mProgressReconnecting.setVisibility(View.GONE);
        mBtnReconnect.setVisibility(View.VISIBLE);
        mContainerReconnect.setVisibility(View.VISIBLE);
        showInfoLabel(true, null);
        mMessagePopupView.setConnected(false);
    }

    /**
     * Clears the highest-bidder flag, swaps the info label back for the slide and makes it usable
     * again. It touches views, so it must run on the UI thread; the timer path reaches it through
     * enableBidding.
     */
    public void reEnableBidding() {
        if (!mIsSpectatorMode) {
            mIsHighestBidder = false;
            showInfoLabel(false, null);
            mSlideToBidView.setEnabled(true);
            mSlideToBidView.dismissSlide();
        }
    }

    /**
     * Shows the warning in place of the slide, then disableBidding cancels any earlier pending
     * timer before a new 3000 ms one is scheduled. A warning at 0 ms re-enables at 3000 ms; a
     * second warning at 1000 ms cancels the first and re-enables at 4000 ms.
     */
    public void reEnableBiddingWithDelay(String warningMessage) {
        if (!mIsSpectatorMode) {
            mIsHighestBidder = false;
            showInfoLabel(true, warningMessage);
            disableBidding();
            reEnableTimer = new Timer();
            TimerTask delayedReEnableBidding = new TimerTask() {
                @Override
                public void run() {
                    enableBidding();
                }
            };
            reEnableTimer.schedule(delayedReEnableBidding, 3000);
        }
    }

    /**
     * Only cancels and forgets the pending re-enable timer; java.util.Timer.cancel discards tasks
     * that have not run yet. The slide control's own enabled state is not changed here.
     */
    public void disableBidding() {
        if (reEnableTimer != null) {
            reEnableTimer.cancel();
            reEnableTimer = null;
        }
    }

    /**
     * Timer tasks run on the timer's background thread, so the re-enable is posted to the
     * activity's UI thread before any view is touched.
     */
    private void enableBidding() {
        liveSalesActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reEnableBidding();
            }
        });
    }

    /**
     * Spectators only see the bid as an info label, and only when mShowBidsAsInfoLabel is set;
     * mCurrentBid stays unchanged for them. Bidders get the stored amount, the bid label, a popup
     * and the footer updated together.
     */
    public void onNewBid(int currentBid) {
        if (mIsSpectatorMode) {
            if (mShowBidsAsInfoLabel) {
                showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid),
                        getCurrencyString(currentBid)));
            }

        } else {
            mSlideToBidView.dismissSlide();
            mCurrentBid = currentBid;
            mLblCurrentBid.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid),
                    getCurrencyString(currentBid)));
            showCurrentBidPopup(currentBid);
            updateAuctionInfoFooterCurrentBid();
        }
    }

    /**
     * Empty hook that subclasses can override to receive lot summaries.
     */
    public void onLotsAvailable(List<AuctionLotSummaryEntry> summaries) {
    }

    public void onReconnect() {
        mProgressReconnecting.setVisibility(View.VISIBLE);
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_reconnecting));
        mBtnReconnect.setVisibility(View.GONE);
    }

    /**
     * Re-applies the watch-only display for spectators, because connection changes reset the popup
     * to connected with empty text.
     */
    public void onConnected() {
        mProgressReconnecting.setVisibility(View.GONE);
        mMessagePopupView.setConnected(true);
        mMessagePopupView.clearText();
        if (mIsSpectatorMode) {
            showSpectatorModeInfo();
        }
    }

    /**
     * Runs for bidders and for spectators who see bids as info labels; other spectators keep their
     * current display.
     */
    public void onLotPaused() {
        if (!mIsSpectatorMode || mShowBidsAsInfoLabel) {
            mSlideToBidView.setEnabled(false);
            showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_paused));
            mSlideToBidView.dismissSlide();
        }
    }

    /**
     * Formats the sold message with the high bid from the state, so state.getHighBid() must be
     * non-null. The current-bid label switches to a closed text and the popup is emptied.
     */
    public void onLotClosed(RTState state) {
        if (!mIsSpectatorMode || mShowBidsAsInfoLabel) {
            mSlideToBidView.setEnabled(false);
            mSlideToBidView.setActiveForeground(false);
            String lotSold = liveSalesActivity.getString(R.string.auction_room_history_sold);
            showInfoLabel(true, String.format(lotSold, getCurrencyString(state.getHighBid().getAmount())));
            mSlideToBidView.invalidate();
            mSlideToBidView.dismissSlide();
            mLblCurrentBid.setText(R.string.bidding_room_closed);
            mMessagePopupView.clearText();
        }
    }

    public void onLotPassed() {
        if (!mIsSpectatorMode || mShowBidsAsInfoLabel) {
            mSlideToBidView.setEnabled(false);
            mSlideToBidView.setActiveForeground(false);
            showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_lot_passed));
            mSlideToBidView.invalidate();
            mSlideToBidView.dismissSlide();
            mMessagePopupView.clearText();
        }
    }

    /**
     * Clears the bid label and popup text so nothing from the previous lot stays on screen while
     * the next lot is prepared.
     */
    public void onLotNotOpened() {
        if (!mIsSpectatorMode || mShowBidsAsInfoLabel) {
            mSlideToBidView.setEnabled(false);
            mSlideToBidView.setActiveForeground(false);
            mLblCurrentBid.setText("");
            mMessagePopupView.setText("");
            mMessagePopupView.clearText();
            showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_preparing_next_lot));
            mSlideToBidView.invalidate();
            mSlideToBidView.dismissSlide();
        }
    }

    /**
     * Disables the slide but turns on its active foreground and shows the asking price in the info
     * label. mIsHighestBidder is not changed here.
     */
    public void onUserBecomingHighestBidder(int askingPrice, final boolean manualBidEnabled) {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(true);
        showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_highest_bidder),
                getCurrencyString(askingPrice)));
        mSlideToBidView.invalidate();
    }

    /**
     * Non-spectators who are not highest bidder get the slide back and enabled. Both slide texts
     * are refreshed in every case, though the background text is replaced only when the formatted
     * amount is non-empty.
     */
    public void onUserAskingPriceUpdate(int currentAskingPrice) {
        if (!mIsHighestBidder && !mIsSpectatorMode) {
            showInfoLabel(false, null);
            mSlideToBidView.dismissSlide();
            mSlideToBidView.setEnabled(true);
        }
        String askingPriceCurrency = getCurrencyString(currentAskingPrice);
        if (askingPriceCurrency != null && !TextUtils.isEmpty(askingPriceCurrency)) {
            mSlideToBidView.setBackgroundText(String.format(
                    liveSalesActivity.getString(R.string.bidding_room_slide_to_bid), askingPriceCurrency));
        }
        mSlideToBidView
                .setForegroundText(String.format(liveSalesActivity.getString(R.string.live_auction_slide_bid),
                        getCurrencyString(currentAskingPrice)));
        mSlideToBidView.invalidate();
    }

    /**
     * Closes any open lot review first, so the all-lots view never sits on top of it. The slider
     * is then swapped for the footer.
     */
    public void onAllLotsButtonClicked() {
        if (mIsItemReviewVisible) {
            removeLotDetails();
        }

        if (!mIsAllLotsVisible) {
            mIsAllLotsVisible = true;
            setupTabs();
            setContainerSliderVisibility(false);
        }
    }

    /**
     * Unlike onAllLotsButtonClicked, this leaves any open lot review and the slider/footer state
     * untouched.
     */
    public void onWatchedLotsButtonClicked() {
        if (!mIsAllLotsVisible) {
            mIsAllLotsVisible = true;
            setupTabs();
        }
    }

    /**
     * A bid of 0 or less clears the bidder's label instead of showing a zero amount. Spectators
     * get the info label only when bids are shown as information.
     */
    public void setHighestBid(int currentBid) {
        mCurrentBid = currentBid;
        if (mIsSpectatorMode) {
            if (mShowBidsAsInfoLabel) {
                showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid),
                        getCurrencyString(currentBid)));
            }
        } else {
            if (currentBid > 0) {
                mLblCurrentBid.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid),
                        getCurrencyString(currentBid)));
            } else {
                mLblCurrentBid.setText("");
            }
        }
    }

    public void showProgressContainer(boolean show) {
        mProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the text now and hides the label after the given time, raised to at least 2000 ms, so
     * 500 becomes 2000 and 5000 stays 5000. The Handler binds to the calling thread, so the caller
     * needs a Looper (normally the UI thread); the timer thread only posts the hide back to it.
     */
    public void showInfoLabel(final String text, long durationInMillis) {
        final Handler handler = new Handler();
        final Runnable hideInfo = new Runnable() {
            @Override
            public void run() {
                showInfoLabel(false, "");
            }
        };
        if (durationInMillis < 2000) {
            durationInMillis = 2000;
        }
        Timer timerDoZero = new Timer();
        timerDoZero.schedule(new TimerTask() {
            @Override public void run() {
                handler.post(hideInfo);
            }
        }, durationInMillis);
        showInfoLabel(true, text);
    }

    /**
     * The bidder branch reads mAuctionLot, so setAuctionLot must have run first; a null lot number
     * gives an empty popup. The amount is also stored in mCurrentBid before the footer refresh
     * reads it.
     */
    public void setOpeningBid(int currentBid) {
        mCurrentBid = currentBid;
        final String openingBid = liveSalesActivity.getString(R.string.auction_room_history_opening_bid);
        final String bidValue = getCurrencyString(currentBid);
        if (mIsSpectatorMode) {
            if (mShowBidsAsInfoLabel) {
                showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid),
                        getCurrencyString(currentBid)));
            }
        } else {
            String popup = mAuctionLot.getLotNumber() == null ? "" :
                    String.format(openingBid, mAuctionLot.getLotNumber(), bidValue);
            mMessagePopupView.setText(popup);
            updateAuctionInfoFooterCurrentBid();
        }
    }

    /**
     * The asking price is stored as mCurrentBid, so the footer and a later checkSpectatorMode
     * replay show this amount as the current bid.
     */
    public void setAskingPricePopupMessage(int askingPrice) {
        mCurrentBid = askingPrice;
        final String askingPriceStartsAt = liveSalesActivity.getString(R.string.auction_room_history_asking_price_starts_at);
        final String bidValue = getCurrencyString(askingPrice);
        if (mIsSpectatorMode) {
            if (mShowBidsAsInfoLabel) {
                showInfoLabel(true, String.format(askingPriceStartsAt, bidValue));
            }
        } else {
            mMessagePopupView.setText(String.format(askingPriceStartsAt, bidValue));
        }
    }

    /**
     * Swaps between two areas: true shows the info/reconnect container and hides the slide, false
     * does the reverse, each with a 600 ms fade-in. A null message with true shows the container
     * but hides the text. The annotation only silences lint and adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void showInfoLabel(boolean showInfoLabel, String message) {
        mSlideToBidView.clearAnimation();
        mContainerReconnect.clearAnimation();
        if (showInfoLabel) {
            mLblInfo.setVisibility(message == null ? View.GONE : View.VISIBLE);
            mLblInfo.setText(message == null ? "" : message);
            mSlideToBidView.setVisibility(View.GONE);
            mContainerReconnect.setVisibility(View.VISIBLE);
            // Visibility has already changed above, so this fade-out runs on a view that is no
            // longer shown; the incoming view starts at alpha 0 and fades in.
            mSlideToBidView.animate().setDuration(600).alpha(0f).start();
            mContainerReconnect.setAlpha(0);
            mContainerReconnect.animate().setDuration(600).alpha(1).start();
        } else {
            mLblInfo.setVisibility(View.GONE);
            mLblInfo.setText("");
            mSlideToBidView.setVisibility(View.VISIBLE);
            mContainerReconnect.setVisibility(View.GONE);
            mContainerReconnect.animate().setDuration(600).alpha(0f).start();
            mSlideToBidView.setAlpha(0);
            mSlideToBidView.animate().setDuration(600).alpha(1).start();
        }
    }

    public boolean isHighestBidder() {
        return mIsHighestBidder;
    }

    public void setIsHighestBidder(boolean value) {
        mIsHighestBidder = value;
    }

    /**
     * Replaces whatever sits in the review container with a new fragment for the lot's detail URL,
     * under the tag removeLotDetails looks up. The commit is asynchronous, so the fragment
     * attaches after this method returns. The slider is then swapped for the footer.
     */
    public void showLotDetails(AuctionLotSummaryEntry lot) {
        mIsItemReviewVisible = true;
        liveSalesActivity.setTitle(liveSalesActivity.getString(R.string.activity_title_auction_lot_review));
        mLotItemReviewFragment = LotItemReviewFragment.createInstance(lot.getDetailUrl());
        FragmentTransaction transaction = liveSalesActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerLiveSaleItemReview, mLotItemReviewFragment, TAG_LOT_DETAILS);
        transaction.commit();
        mItemReviewContainer.setVisibility(View.VISIBLE);
        setContainerSliderVisibility(false);
    }

    public abstract LotItemReviewFragment getAuctionRoomLotItemFragment();

    public LotItemReviewFragment getLotItemReviewFragment() {
        return mLotItemReviewFragment;
    }

    /**
     * Uses mAuctionLot for the lot number, so setAuctionLot must have run before this is called.
     * The same formatted high bid goes into both the popup and the info label.
     */
    public void wonTheLot(RTState state) {
        int highBid = state.getHighBid().getAmount();
        String highBidString = getCurrencyString(highBid);
        mMessagePopupView.setText(String.format(liveSalesActivity.getString(R.string.you_won_the_lot_popup),
                mAuctionLot.getLotNumber(), highBidString));
        showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.you_won_the_lot), highBidString));
    }

    /**
     * this method is called when we need to remove lot details. It hides itemReviewContainer
     * and removes the lot details fragment, if present.
     */
    protected void removeLotDetails() {
        mIsItemReviewVisible = false;
        mItemReviewContainer.setVisibility(View.GONE);
        liveSalesActivity.setTitle(liveSalesActivity.getString(R.string.live_auction));
        FragmentTransaction transaction = liveSalesActivity.getSupportFragmentManager().beginTransaction();
        // The fragment is found by tag rather than through mLotItemReviewFragment. If none is
        // found, the transaction is never committed and nothing is removed.
        Fragment lotItemFragment = liveSalesActivity.getSupportFragmentManager().findFragmentByTag(TAG_LOT_DETAILS);
        if (lotItemFragment != null) {
            transaction.remove(lotItemFragment);
            transaction.commit();
        }
    }

    /**
     * Page 0 of the lots adapter is the all-lots query fragment.
     */
    public LotQueryFragment getAllLotsQueryFragment() {
        return mLotsAdapter.getItem(0);
    }

    /**
     * Rebuilds the options menu so the new flag is read when the menu is next prepared.
     */
    public void enableLotListModeMenu(boolean isEnabled) {
        mIsLotListModeMenuEnabled = isEnabled;
        liveSalesActivity.invalidateOptionsMenu();
    }

    /**
     * Acts as a toggle: it shows the video when none is visible and otherwise hides it, ignoring
     * the passed metadata.
     */
    public void showVideo(VideoMetaData videoMetaData) {
        VideoItemReviewContainerFragment videoContainer = mAdapter.getVideoItemReviewContainerFragment();
        if(!videoContainer.isVideoVisible()) {
            videoContainer.showVideo(videoMetaData);
        } else {
            videoContainer.hideVideo();
        }
    }

    public void hideVideo() {
        VideoItemReviewContainerFragment videoContainer = mAdapter.getVideoItemReviewContainerFragment();
        videoContainer.hideVideo();
    }

    public boolean isVideoVisible() {
        // Null-checks the adapter and its fragment, so this can be called safely before
        // initViewPagers has run or before the fragment exists.
        VideoItemReviewContainerFragment videoContainer = mAdapter == null ? null : mAdapter.getVideoItemReviewContainerFragment();
        return videoContainer != null && videoContainer.isVideoVisible();
    }

    public void updateLotDetailsEntry(AuctionLotDetailEntry auctionLotDetailEntry) {
        VideoItemReviewContainerFragment videoContainer = mAdapter.getVideoItemReviewContainerFragment();
        videoContainer.updateAuctionLotDetailEntry(auctionLotDetailEntry);
    }

    public boolean isLotListModeMenuEnabled() {
        return mIsLotListModeMenuEnabled;
    }

    public void showBidCancelled() {
        showInfoLabel(false, null);
        mSlideToBidView.setEnabled(true);
        new AlertDialog.Builder(liveSalesActivity).setMessage(R.string.bid_cancelled).setNeutralButton(R.string.btnOK, null).show();
    }

    public void dismissSlide() {
        mSlideToBidView.dismissSlide();
    }

    public void showMessage(String message) {
        mMessagePopupView.showMessage(message);
    }

    public void showNeutral(String message) {
        mMessagePopupView.showNeutral(message);
    }

    public void showError(String message) {
        mMessagePopupView.showError(message);
    }

    public void showWarning(String message) {
        mMessagePopupView.showWarning(message);
    }

    public void showWarning(String message, long durationMillis) {
        mMessagePopupView.showWarning(message, durationMillis);
    }

    /**
     * The lot label combines both values, for example lot "12" with a count of 200; the count is
     * also kept in mLotsCount.
     */
    public void setCurrentLotNumber(String currentLotNumber, int lotsCount) {
        mCurrentLotNumber = currentLotNumber;
        mLblCurrentLotNumber.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_lot_with_lotcount),
                mCurrentLotNumber, lotsCount));
        mLotsCount = lotsCount;
    }

    public void setIncrement(String increment) {
        // mLblIncrement is never looked up in this class, so the method does nothing unless a
        // subclass assigns the label.
        if (mLblIncrement != null) {
            mLblIncrement.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_increment_by),
                    getCurrencyString(increment)));
        }
    }

    /**
     * The footer is filled first, from the newly stored lot, and the video fragment receives the
     * same entry afterwards.
     */
    public void setAuctionLot(AuctionLotDetailEntry lot) {
        mAuctionLot = lot;
        updateAuctionInfoFooterContainer();
        updateLotDetailsEntry(lot);
    }

    public AuctionLotDetailEntry getAuctionLot() {
        return mAuctionLot;
    }

    public String getCurrentLotNumber() {
        return mCurrentLotNumber;
    }

    /**
     * Pairs the amount with the auction's currency code; an int amount such as 1500 is passed on
     * as the text "1500".
     */
    private String getCurrencyString(int amount) {
        CurrencyValue value = new CurrencyValue(String.valueOf(amount), mAuction.getCurrencyCode());
        return CurrencyUtils.getSimpleCurrencyString(value);
    }

    private String getCurrencyString(String amount) {
        CurrencyValue value = new CurrencyValue(amount, mAuction.getCurrencyCode());
        return CurrencyUtils.getSimpleCurrencyString(value);
    }

    /**
     * The slider and the footer are kept mutually exclusive: true shows the slider and hides the
     * footer, false does the opposite.
     */
    private void setContainerSliderVisibility(boolean value) {
        mContainerSlider.setVisibility(value ? View.VISIBLE : View.GONE);
        mContainerAuctionInfoFooter.setVisibility(!value ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are looked up again on every call rather than cached. With no artist name the title
     * may use two lines; with one, title and subtitle get one line each. Picasso loads the
     * thumbnail asynchronously at high priority.
     */
    private void updateAuctionInfoFooterContainer() {
        TextView lblTitle = (TextView) liveSalesActivity.findViewById(R.id.lblFooterTitle);
        TextView lblSubTitle = (TextView) liveSalesActivity.findViewById(R.id.lblFooterDescription);
        TextView lblLotNumber = (TextView) liveSalesActivity.findViewById(R.id.lblImageLotNumber);
        ImageView imgThumbnail = (ImageView) liveSalesActivity.findViewById(R.id.imgBottomLotThumbnail);
        OverlayView lotIdOverlay = (OverlayView) liveSalesActivity.findViewById(R.id.overlayThumbnail);

        lblTitle.setText(mAuctionLot.getTitle());
        String subTitle = mAuctionLot.getArtistName();
        if (subTitle == null || TextUtils.isEmpty(subTitle)) {
            lblSubTitle.setVisibility(View.GONE);
            lblTitle.setMaxLines(2);
        } else {
            lblSubTitle.setVisibility(View.VISIBLE);
            lblSubTitle.setMaxLines(1);
            lblTitle.setMaxLines(1);
        }

        lblSubTitle.setText(mAuctionLot.getArtistName());
        lblLotNumber.setText(String.valueOf(mCurrentLotNumber));

        Picasso.with(liveSalesActivity)
                .load(mAuctionLot.getThumbnailUrl())
                .priority(Picasso.Priority.HIGH)
                .into(imgThumbnail);
        OverlayViewHelper.now(lotIdOverlay, imgThumbnail, false);

        updateAuctionInfoFooterCurrentBid();
    }

    /**
     * Always formats mCurrentBid, so the footer shows whatever amount the last bid-related call
     * stored.
     */
    private void updateAuctionInfoFooterCurrentBid() {
        TextView lblBid = (TextView) liveSalesActivity.findViewById(R.id.lblFooterBid);
        lblBid.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid),
                getCurrencyString(mCurrentBid)));
    }

    /**
     * Builds the lot text first and then nests it into the popup text; nothing is shown until a
     * lot number has been set.
     */
    public void showCurrentBidPopup(int currentBid) {
        if (mCurrentLotNumber != null) {
            String lot = String.format(liveSalesActivity.getString(R.string.bidding_room_lot), mCurrentLotNumber);
            mMessagePopupView.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_popup_current_bid),
                    lot, getCurrencyString(currentBid)));
        }
    }

    /**
     * Unwinds both the lot review and the all-lots layer, then jumps the main pager to its first
     * page and brings the slider back.
     */
    public void showCurrentLot() {
        if (mIsItemReviewVisible) {
            removeLotDetails();
        }
        if (mIsAllLotsVisible) {
            mIsAllLotsVisible = false;
            setupTabs();
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
        setContainerSliderVisibility(true);
    }

    /**
     * Show register to bid popup button in livesale room
     * @param value - show register button
     */
    public void setRegisterToBidButtonVisible(boolean value) {
        mRegisterToBidButton.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Show pending info label in liveSales room
     */
    public void showRegistrationPending() {
        showInfoLabel(true, liveSalesActivity.getString(R.string.livesales_registration_pending));
    }

    /**
     * Show declined info label in liveSales room
     */
    public void showRegistrationDeclined() {
        showInfoLabel(true, liveSalesActivity.getString(R.string.livesales_registration_declined));
    }

    /**
     * Show info label for spectator mode
     */
    public void showSpectatorModeInfo() {
        // The spectator flag is set even when the paddle views are missing from the current
        // layout; the watch-only views change only when both are present.
        mIsSpectatorMode = true;
        TextView lblPaddle = (TextView) liveSalesActivity.findViewById(R.id.lblPaddle);
        View underlinePaddle = liveSalesActivity.findViewById(R.id.underlinePaddle);

        if (lblPaddle != null && underlinePaddle != null) {
            lblPaddle.setVisibility(View.VISIBLE);
            underlinePaddle.setVisibility(View.VISIBLE);
            lblPaddle.setText(liveSalesActivity.getString(R.string.livesales_watch_only));
            View imgSpectator = liveSalesActivity.findViewById(R.id.imgSpectatorStatus);
            imgSpectator.setVisibility(View.VISIBLE);
            mMessagePopupView.setVisibility(View.GONE);
            mSlideToBidView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One-way switch: after this, spectator-mode events show bids and lot states in the info label
     * until checkSpectatorMode clears it.
     */
    public void showBidsAsInformation() {
        mShowBidsAsInfoLabel = true;
    }

    /**
     * Only acts when the user is registered for this auction's id; otherwise nothing changes. It
     * leaves spectator mode, restores the popup and hides the spectator icon. It then replays
     * mCurrentBid through setHighestBid and onNewBid so the bid label, popup and footer show the
     * stored amount.
     */
    public void checkSpectatorMode() {
        UserController userController = liveSalesActivity.getUserController();
        if (userController.isRegisteredToAuction(mAuction.getId())) {
            mIsSpectatorMode = false;
            mShowBidsAsInfoLabel = false;
            mMessagePopupView.setVisibility(View.VISIBLE);
            View imgSpectator = liveSalesActivity.findViewById(R.id.imgSpectatorStatus);
            imgSpectator.setVisibility(View.GONE);
            if (!mIsSpectatorMode) {
                setHighestBid(mCurrentBid);
                onNewBid(mCurrentBid);
            }
        }
    }

    /**
     * Empty fragment with no view or behavior of its own.
     */
    public static class DummyFragment extends Fragment {
    }
}
