/*
 * Runs a live auction screen: it binds to XmppService through XmppServiceWrapper, and the
 * wrapper's event callbacks drive the price labels, the roster map, the conversation list and the
 * countdown. Bids go out through onBidConfirmed and sendBid and come back as onBidResponse or
 * onBidReceived, both ending in processNewBid and setNewBidPrice. The countdown is split across
 * two threads: a single-thread executor recomputes mSecondsLeft every 16 ms from startTicking and
 * mTimerPeriod, while mTimerUIUpdater on the main Handler redraws from it every 32 ms and drives
 * the ticker sound. The service link exists only between onStart and onStop.
 */
package com.fentazo.auctions.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.XmppService;
import com.fentazo.auctions.svc.XmppServiceWrapper;
import com.fentazo.auctions.svc.xmpp.XmppUserRecord;
import com.fentazo.auctions.ui.widget.AuctionHistoryRootView;
import com.fentazo.auctions.ui.widget.AuctionSlideToBidView;
import com.fentazo.auctions.ui.widget.AuctionTimerView;
import com.fentazo.auctions.util.CurrencyUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AuctionRoomActivity extends ToolbarActivity implements
        XmppServiceWrapper.OnEventsListener,
        View.OnClickListener,
        AuctionSlideToBidView.OnBidEventListener,
        SoundPool.OnLoadCompleteListener {
    public static final String TAG = AuctionRoomActivity.class.getSimpleName();

    /**
     * Default countdown length in milliseconds (31000 ms, shown as "31.0 sec left"); the
     * no-argument resetTimer restarts with it when the auction begins and after each price update
     * while bidding is enabled.
     */
    private static final int DEFAULT_TIMER_PERIOD = 31000;

    private boolean mBound = false;

    private SoundPool mSoundPool;
    private Vibrator mVibrator;
    private Handler mHandler;
    private ScheduledThreadPoolExecutor mScheduledExecutor;
    private AuctionTimerView mAuctionTimerView;

    private TextView mLblAuctionBidPrice;
    private TextView mLblAuctionTimer;
    private TextView mLblAuctionBidStatus;
    private TextView mLblLastAuctionEvent;
    private TextView mLblAuctionNextBidPrice;
    private AuctionSlideToBidView mAuctionSlideToBidView;
    private ListView mListConvo;
    private ConversationAdapter mConversationAdapter;

    private String mCurrentUserJID;
    private String mCurrentPrice;
    /**
     * Holds milliseconds left, not seconds: written by mTimerCycle on the executor thread and read
     * by mTimerUIUpdater on the main thread.
     */
    private long mSecondsLeft;
    /**
     * Wall-clock time in ms at which the current countdown began; while it is still 0, elapsed
     * time exceeds any period and mSecondsLeft stays 0.
     */
    private long startTicking;

    /**
     * Guards startAuctionNow so the start sequence runs once, whether it is triggered by the
     * delayed start runnable or by an in-progress event.
     */
    private boolean mHasAuctionStarted;

    private int mSoundTickerSoundId;
    private int mSoundCheeringSoundId;
    private int mSoundTickerStreamId;
    private int mSoundTromboneSoundId;
    /**
     * Lets mTimerUIUpdater start the looping ticker once and stop it once, instead of on every 32
     * ms pass.
     */
    private volatile boolean mIsSoundPlaying;
    /**
     * Set in onPause and cleared in onResume; keeps the ticker from starting while the screen is
     * in the background.
     */
    private volatile boolean mIsPaused;

    /**
     * Filled from the launching intent's "u" and "p" extras and passed on to the service intent in
     * onStart.
     */
    private String testUser;
    private String testPass;

    private long mTimerPeriod = DEFAULT_TIMER_PERIOD;
    /**
     * Roster keyed by JID; onUserListUpdate keeps its keys in step with the server's user list,
     * and onUserMetaUpdate fills in the records used to resolve display names.
     */
    private Map<String, XmppUserRecord> mRosterMetaData;

    private XmppServiceWrapper mServiceWrapper = new XmppServiceWrapper();

    @Override
    protected int getContentView() {
        return R.layout.activity_auctionroom2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Auction Room");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle("6 Bottles of Dominus 1983");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            testUser = extras.getString("u");
            testPass = extras.getString("p");
        }

        mRosterMetaData = new HashMap<>();
        mHandler = new Handler();
        // The pool allows one stream at a time, so only one of the three loaded sounds plays at
        // once.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(this);
        mSoundTickerSoundId = mSoundPool.load(this, R.raw.tick, 1);
        mSoundCheeringSoundId = mSoundPool.load(this, R.raw.cheering, 1);
        mSoundTromboneSoundId = mSoundPool.load(this, R.raw.trombone, 1);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The executor computes the countdown in the background from creation on; it is shut down
        // only in onStop when finishing, or in onDestroy.
        mScheduledExecutor = new ScheduledThreadPoolExecutor(1);
        mScheduledExecutor.scheduleWithFixedDelay(mTimerCycle, 16, 16, TimeUnit.MILLISECONDS);
        initializeContentView();
        // Set after the views exist, so setNewBidPrice has a base to compare against; a first real
        // price must exceed 0.00 to be stored.
        mCurrentPrice = "0.00";
        Toast.makeText(this, "DEMO", Toast.LENGTH_SHORT).show();
    }

    private void initializeContentView() {
        mLblAuctionTimer = (TextView) findViewById(R.id.lblAuctionTimer);
        mLblAuctionBidStatus = (TextView) findViewById(R.id.lblAuctionBidStatus);
        mAuctionTimerView = (AuctionTimerView) findViewById(R.id.auctionTimer);
        mAuctionSlideToBidView = (AuctionSlideToBidView) findViewById(R.id.auctionSlideToBid);
        mAuctionSlideToBidView.setBidEventListener(this);

        mLblAuctionBidPrice = (TextView) findViewById(R.id.lblCurrentPrice);
        mLblAuctionNextBidPrice = (TextView) findViewById(R.id.lblNextBid);
        mLblLastAuctionEvent = (TextView) findViewById(R.id.lblLastAuctionEvent);

        mListConvo = (ListView) findViewById(R.id.listAuctionHistory);
        mListConvo.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mConversationAdapter = new ConversationAdapter();
        mListConvo.setAdapter(mConversationAdapter);

        View v = findViewById(R.id.btnCloseConvo);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.btnOpenConvo);
        if (v != null) {
            v.setOnClickListener(this);
        }

        clearStatusString();
        // Bidding starts disabled; only onAuctionInProgress or startAuctionNow enable it.
        setAuctionRoomEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;

        // Stops the looping ticker so it does not keep playing in the background; after onResume,
        // mTimerUIUpdater may restart it if under 5 seconds remain.
        if (mSoundTickerStreamId > 0 && mIsSoundPlaying) {
            mSoundPool.stop(mSoundTickerStreamId);
            mIsSoundPlaying = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregisters while the messenger is still set, then drops it and unbinds; mBound means
        // unbindService runs only for a live connection made in onStart.
        if (mBound) {
            mServiceWrapper.unregister();
            mServiceWrapper.setServiceMessenger(null);
            unbindService(mConnection);
            mBound = false;
        }

        // The executor and pending handler work are dropped only when leaving for good, so a plain
        // stop leaves the timer running for the return.
        if (isFinishing()) {
            Log.i(TAG, "cleaning up activity...");
            mScheduledExecutor.shutdown();
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        mServiceWrapper.setOnEventsListener(this);

        // Binds again on every start because onStop unbinds; the extras carry the values read in
        // onCreate.
        setStatusString("CONNECTING...", null);
        Intent intent = new Intent(this, XmppService.class);
        intent.putExtra("u", testUser);
        intent.putExtra("p", testPass);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the finishing cleanup from onStop, since onDestroy can follow a stop that was
        // not finishing; shutting down an executor a second time has no further effect.
        mScheduledExecutor.shutdown();
        mHandler.removeCallbacksAndMessages(null);
        mSoundPool.release();
        mSoundPool = null;
    }

    @Override
    public void onClick(View v) {

        // The overlay container is looked up on each click rather than kept in a field.
        AuctionHistoryRootView historyRootView = (AuctionHistoryRootView) findViewById(R.id.auctionHistoryRootView);

        switch (v.getId()) {
            case R.id.btnOpenConvo:
                historyRootView.openOverlay(true);
                break;

            case R.id.btnCloseConvo:
                historyRootView.closeOverlay(true);
                break;

            default:
                break;
        }
    }

    //region AuctionSlideToBidView.OnBidEventListener
    @Override
    public void onBidButtonDrag(String bidAmount) {
        setBidIndicator(bidAmount);
    }

    @Override
    public void onBidButtonDismiss() {
        clearBidIndicator();
    }

    /**
     * Example: "100.00" becomes 125.00 before formatting. new BigDecimal throws
     * NumberFormatException if the price is not a plain decimal string.
     */
    private String getNextBidPriceString(String price) {
        BigDecimal currentPrice = new BigDecimal(price);

        // The next bid is a fixed 25.00 above the current price.
        BigDecimal newBidAmount = currentPrice.add(new BigDecimal("25.00"));
        return CurrencyUtils.getSimpleCurrencyString(newBidAmount.toPlainString());
    }

    /**
     * The slider reports an increment, not a total: it is added to mCurrentPrice (100.00 plus 25
     * gives 125.00), formatted with a lower bound of 0 and sent. The local price does not change
     * here; it moves only when a bid response or a received bid arrives.
     */
    @Override
    public void onBidConfirmed(String bidAmount) {
        if (mServiceWrapper != null) {
            BigDecimal currentPrice = new BigDecimal(mCurrentPrice);
            BigDecimal newBidAmount = currentPrice.add(new BigDecimal(bidAmount));
            String newBidAmountFormatted =
                    CurrencyUtils.validateAndFormatPriceString(newBidAmount.toPlainString(), 0, Double.MAX_VALUE,
                            false);
            mServiceWrapper.sendBid(newBidAmountFormatted);
        }
        clearBidIndicator();
    }
    //endregion

    //region SoundPool.OnLoadCompleteListener
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

    }
    //endregion

    //region UI Update Methods
    public void clearStatusString() {
        mLblLastAuctionEvent.setText("");
    }

    public void setStatusString(String title, String text) {
        setStatusString(title, text, 0);
    }

    /**
     * Joins title and text with ", " only when both are non-null, e.g. ("SORRY", "Too low") gives
     * "SORRY, Too low" and ("CONNECTED", null) gives "CONNECTED". The result also goes into the
     * conversation list as a "NOTICE: " row with no user.
     */
    public void setStatusString(String title, String text, long duration) {

        Log.d(TAG, "STATUS=" + title + "/" + text);

        StringBuilder msg = new StringBuilder();
        if (title != null && title.length() > 0) {
            msg.append(title);
        }

        if ((title != null && text != null)) {
            msg.append(", ");
        }

        if (text != null && text.length() > 0) {
            msg.append(text);
        }

        mLblLastAuctionEvent.setText(msg.toString());
        mConversationAdapter.addMessage(null, "NOTICE: " + msg.toString());
        mConversationAdapter.notifyDataSetChanged();
    }

    private void clearBidIndicator() {
        setBidIndicator(null);
    }

    private void setBidIndicator(String bidAmount) {
    }
    //endregion

    //region XMPP Service Connection
    private ServiceConnection mConnection = new ServiceConnection() {

        // Runs when the service connection is lost; mBound false makes onStop skip its unregister
        // and unbind steps.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceWrapper.setServiceMessenger(null);
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The messenger is set before register() and mBound is set last, the reverse of the
            // order onStop uses to tear down.
            mServiceWrapper.setServiceMessenger(new Messenger(service));
            mServiceWrapper.register();
            mBound = true;
        }
    };
    //endregion

    //region Runnables
    private Runnable mDismissStatusMessageRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "Dismissing Status Message...");
            clearStatusString();
        }
    };
    //endregion

    //region XmppServiceWrapper.OnEventsListener
    @Override
    public void onConnectionSuccessful(String currentUser) {
        // onAuctionClosed, processNewBid and setCurrentWinner compare JIDs against this value to
        // tell this user's bids and wins apart from other users'.
        mCurrentUserJID = currentUser;
        setStatusString("CONNECTED", null);
    }

    @Override
    public void onConnectionError(Exception error) {
        // A null error is ignored, which leaves the CONNECTING status in place.
        if (error != null) {
            setStatusString("FAILED TO CONNECT", null);
        }
    }

    @Override
    public void onMessageReceived(String jid, String message) {
        // A JID with no roster record still shows its message, with an empty name prefix such as
        // ": hello".
        String user = "";
        XmppUserRecord userRecord = mRosterMetaData.get(jid);
        if (userRecord != null) {
            user = userRecord.getName();
        } else {
            Log.w(TAG, "No user record for jid=" + jid);
        }
        mLblLastAuctionEvent.setText(user + ": " + message);
        mConversationAdapter.addMessage(user, message);
        mConversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBidResponse(String amount, Exception error) {
        // Answers this user's own bid: an error becomes a SORRY status, and a confirmed amount is
        // processed as a bid by mCurrentUserJID.
        mVibrator.vibrate(300);

        if (error != null) {
            setStatusString("SORRY", error.getMessage(), 3000);
        } else if (amount != null) {
            processNewBid(mCurrentUserJID, amount);
        }
    }

    @Override
    public void onBidReceived(String jid, String amount) {
        // Takes the same processNewBid path as a confirmed own bid, using the sender's JID,
        // followed by a 500 ms vibration.
        processNewBid(jid, amount);
        mVibrator.vibrate(500);
    }

    /**
     * Updates the price and winner state, then labels the bid. bidder stays null only when userJid
     * matches this user's JID, and addBid turns null into "You"; any other JID, even one with no
     * roster record, becomes "Another user". Before onConnectionSuccessful sets mCurrentUserJID,
     * every bid counts as another user's.
     */
    private void processNewBid(String userJid, String amount) {
        setNewBidPrice(amount);
        setCurrentWinner(userJid);
        String bidder = null;
        XmppUserRecord userRecord = mRosterMetaData.get(userJid);
        if (mCurrentUserJID != null && mCurrentUserJID.equals(userJid)) {
            // own bid: bidder stays null
        } else {
            bidder = (userRecord != null && userRecord.getName() != null) ? userRecord.getName() : "";
        }

        if (bidder == null) {
            mLblLastAuctionEvent.setText("You bid " + CurrencyUtils.getCurrencyString(amount));
        } else {
            mLblLastAuctionEvent.setText("Another user bid " + CurrencyUtils.getCurrencyString(amount));
        }
        mConversationAdapter.addBid(bidder, amount);
        mConversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAuctionWaiting(String startingPrice) {
        // Shows the starting price without enabling bidding.
        setNewBidPrice(startingPrice);
    }

    @Override
    public void onAuctionStarting(long startTime, String startingPrice) {
        // A start time already in the past is clamped to 0 and one second is added, e.g. a start
        // 5000 ms ahead gives 6000 ms and one 2000 ms ago gives 1000 ms.
        long delay = Math.max(0, startTime - System.currentTimeMillis()) + 1000;
        // Drops any earlier scheduled start, so repeated starting events leave only one pending.
        mHandler.removeCallbacks(mStartAuctionRunnable);
        Log.i(TAG, "Scheduling Auction to start in..." + delay + "ms");
        mHandler.postDelayed(mStartAuctionRunnable, delay);
        // The countdown then runs down to the scheduled start rather than over the default 31 s.
        resetTimer(delay);
        setNewBidPrice(startingPrice);
    }

    @Override
    public void onAuctionInProgress(String winningPrice) {
        // An in-progress auction replaces any pending delayed start; startAuctionNow still runs at
        // most once.
        mHandler.removeCallbacks(mStartAuctionRunnable);
        if (!mHasAuctionStarted) {
            startAuctionNow();
        }

        // A null or empty winning price falls back to "0.00", which setNewBidPrice stores only if
        // it exceeds the current price.
        if (!TextUtils.isEmpty(winningPrice)) {
            setNewBidPrice(winningPrice);
        } else {
            setNewBidPrice("0.00");
        }
        setAuctionRoomEnabled(true);
    }

    private void setAuctionRoomEnabled(boolean value) {
        if (value) {
            mAuctionSlideToBidView.setEnabled(true);
        } else {
            // Disabling also stops the UI updater and blanks the timer labels; mTimerCycle keeps
            // computing on the executor.
            mAuctionSlideToBidView.setEnabled(false);
            mHandler.removeCallbacks(mTimerUIUpdater);
            mLblAuctionTimer.setText("");
            mLblAuctionBidStatus.setText("");
            mAuctionTimerView.setTimeLeft(0);
        }
    }

    private void resetTimer() {
        resetTimer(DEFAULT_TIMER_PERIOD);
    }

    /**
     * @param countdownInMillis The countdown period in milliseconds
     */
    private void resetTimer(final long countdownInMillis) {
        // startTicking marks the new zero point, which mTimerCycle picks up on its next 16 ms run.
        // Removing the updater before posting it leaves only one copy queued.
        mTimerPeriod = countdownInMillis;
        mAuctionTimerView.setTimerPeriod(mTimerPeriod);
        startTicking = System.currentTimeMillis();
        mHandler.removeCallbacks(mTimerUIUpdater);
        mHandler.postDelayed(mTimerUIUpdater, 32);
    }

    @Override
    public void onAuctionClosed(String jid, String winningPrice) {
        mVibrator.vibrate(500);
        Intent i;
        // Win or loss depends only on whether the closing JID equals this user's JID, so a null
        // mCurrentUserJID always counts as a loss.
        if (mCurrentUserJID != null && mCurrentUserJID.equals(jid)) {
            i = new Intent(this, AuctionRoomFinishedActivity.class);
            i.putExtra(AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE,
                    AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE_WON);
        } else {
            i = new Intent(this, AuctionRoomFinishedActivity.class);
            i.putExtra(AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE,
                    AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE_LOST);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        setAuctionRoomEnabled(false);
    }

    @Override
    public void onUserListUpdate(List<String> updatedUserList) {
        // Adds an empty placeholder only for newly listed JIDs, so records that already have
        // metadata are kept.
        for (String user : updatedUserList) {
            if (!mRosterMetaData.containsKey(user)) {
                mRosterMetaData.put(user, new XmppUserRecord());
            }
        }

        // Removals are collected first because removing from the HashMap while iterating its
        // keySet would throw ConcurrentModificationException.
        List<String> usersToRemove = new ArrayList<>();
        for (String currentRecord : mRosterMetaData.keySet()) {
            if (!updatedUserList.contains(currentRecord)) {
                usersToRemove.add(currentRecord);
            }
        }

        for (String user : usersToRemove) {
            mRosterMetaData.remove(user);
        }
    }

    @Override
    public void onUserMetaUpdate(List<XmppUserRecord> userMetaList) {
        // Each record is stored under its own JID, replacing any placeholder; a JID missing from
        // the user list is added too, and the next onUserListUpdate removes it.
        for (XmppUserRecord userRecord : userMetaList) {
            mRosterMetaData.put(userRecord.getJID(), userRecord);
        }
    }
    //endregion

    private Runnable mStartAuctionRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Starting Auction now...");
            startAuctionNow();
        }
    };

    private void startAuctionNow() {
        if (!mHasAuctionStarted) {
            // resetTimer runs before the slider is enabled, so the default 31 s countdown starts
            // as bidding opens.
            setStatusString("Auction Begins", "Good luck!!!", 3000);
            mVibrator.vibrate(600);
            resetTimer();
            setAuctionRoomEnabled(true);
            mHasAuctionStarted = true;
        }
    }

    /**
     * Stores only a strictly higher price; compareTo ignores scale, so "100.0" against "100.00"
     * counts as equal and is skipped. The labels are refreshed from mCurrentPrice either way.
     * While bidding is enabled, the slider is disabled during the update and the countdown
     * restarts at the default period, even when the price is skipped.
     */
    private synchronized void setNewBidPrice(String price) {
        boolean wasEnabled = mAuctionSlideToBidView.isEnabled();

        if (wasEnabled) {
            mAuctionSlideToBidView.setEnabled(false);
        }

        if (mCurrentPrice != null) {
            BigDecimal currentPrice = new BigDecimal(mCurrentPrice);
            BigDecimal proposedNewPrice = new BigDecimal(price);
            if (proposedNewPrice.compareTo(currentPrice) == 1) {
                mCurrentPrice = price;
            } else {
                Log.w(TAG, "[setNewBidPrice] skipping latest bid price update...");
            }
        } else {
            mCurrentPrice = price;
        }

        mLblAuctionBidPrice.setText(CurrencyUtils.getCurrencyString(mCurrentPrice));

        mLblAuctionNextBidPrice.setText("Next Bid: " + getNextBidPriceString(mCurrentPrice));

        if (wasEnabled) {
            resetTimer();
        }

        if (wasEnabled) {
            mAuctionSlideToBidView.setEnabled(true);
        }

    }

    /**
     * Slider state 2 is set when this user leads and 1 otherwise; for another bidder with no
     * roster record the text stays null, which blanks the status label.
     */
    private void setCurrentWinner(String userJid) {
        String text = null;

        if (userJid != null && userJid.equals(mCurrentUserJID)) {
            text = "until you will win this auction";
            mAuctionSlideToBidView.setState(2);
        } else {
            XmppUserRecord userRecord = mRosterMetaData.get(userJid);
            if (userRecord != null) {
                text = "until this auction is over!";
            }
            mAuctionSlideToBidView.setState(1);
        }
        mLblAuctionBidStatus.setText(text);
    }


    /**
     * Backs the conversation ListView; the activity appends rows through addMessage or addBid and
     * then calls notifyDataSetChanged itself.
     */
    class ConversationAdapter extends BaseAdapter {
        private List<ConversationMessage> mMessages;

        public ConversationAdapter() {
            mMessages = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void addMessage(String user, String msg) {
            ConversationMessage record = new ConversationMessage();
            record.userName = user;
            record.message = msg;
            mMessages.add(record);
        }

        /**
         * Only null versus non-null matters here: null (this user's own bid) becomes "You", and
         * any other value, including an empty name, becomes "Another user".
         */
        public void addBid(String user, String bidAmount) {
            ConversationMessage record = new ConversationMessage();

            if (user == null) {
                record.userName = "You";
            } else {
                record.userName = "Another user";
            }

            record.bidAmount = bidAmount;
            mMessages.add(record);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(AuctionRoomActivity.this, null);
            textView.setTextColor(Color.BLACK);
            ConversationMessage msgRecord = mMessages.get(position);
            String rawText = msgRecord.getMessage();
            Spannable spannable = new SpannableString(rawText);
            if (msgRecord.isMessage()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (msgRecord.bidAmount != null) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), rawText.indexOf(CurrencyUtils.getCurrencyString(msgRecord.bidAmount)), rawText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannable);
            return textView;
        }
    }

    static class ConversationMessage {
        public String userName;
        public String userJid;
        public String message;
        public String bidAmount;
        public long timeStamp;

        public ConversationMessage() {
            timeStamp = System.currentTimeMillis();
        }

        public boolean isMessage() {
            return message != null ? true : false;
        }

        /**
         * Prefixes a short, locale-dependent time. A message with a non-empty userName shows
         * "Another User:" rather than the name, while one without a name, such as a notice, shows
         * the text alone. A bid shows its userName, "bid" and the formatted amount, and a record
         * with neither message nor amount gives an empty string.
         */
        public String getMessage() {
            DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
            Date date = new Date(timeStamp);
            if (message != null) {
                if (userName != null && userName.length() != 0) {
                    return timeFormat.format(date) + " Another User: " + message;
                } else {
                    return timeFormat.format(date) + " " + message;
                }
            }

            if (bidAmount != null) {
                if (userName == null) {
                    return timeFormat.format(date) + " You bid " + CurrencyUtils.getCurrencyString(bidAmount);
                }
                return timeFormat.format(date) + " " + userName + " bid " + CurrencyUtils.getCurrencyString(bidAmount);
            }

            return "";
        }
    }

    /**
     * Runs on the executor thread every 16 ms. Elapsed time is capped at the period so the result
     * never goes negative: with a period of 31000, 10000 ms elapsed leaves 21000 and 40000 ms
     * elapsed leaves 0.
     */
    private Runnable mTimerCycle = new Runnable() {
        @Override
        public void run() {

            long currentTime = System.currentTimeMillis() - startTicking;
            if (currentTime > mTimerPeriod) {
                currentTime = mTimerPeriod;
            }
            mSecondsLeft = mTimerPeriod - currentTime;
        }
    };

    /**
     * Re-posts itself every 32 ms on the main thread until resetTimer or
     * setAuctionRoomEnabled(false) removes it. The looping ticker (loop -1) starts once when
     * strictly between 0 and 5000 ms remain and the activity is not paused. It stops at 0, or when
     * a reset raises the time left to 5000 ms or more.
     */
    private Runnable mTimerUIUpdater = new Runnable() {
        @Override
        public void run() {
            // mSecondsLeft holds milliseconds, so 21000 is shown as "21.0 sec left".
            mLblAuctionTimer.setText(String.format("%.1f sec left", mSecondsLeft / 1000f));

            mAuctionTimerView.setTimeLeft(mSecondsLeft);
            mAuctionTimerView.invalidate();

            if (mSecondsLeft > 0 && mSecondsLeft < 5000 && !mIsSoundPlaying && !mIsPaused) {
                mSoundTickerStreamId = mSoundPool.play(mSoundTickerSoundId, 1.0f, 1.0f, 1, -1, 1.0f);
                mIsSoundPlaying = true;
            } else if (mIsSoundPlaying && (mSecondsLeft == 0 || mSecondsLeft >= 5000)) {
                mSoundPool.stop(mSoundTickerStreamId);
                mIsSoundPlaying = false;
            }

            mHandler.postDelayed(this, 32);  // 1000 milliseconds / 30 = 32ish
        }
    };
}
