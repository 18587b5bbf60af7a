/*
 * A started Android service that holds one WebSocket to a live auction room and relays the room's
 * traffic as events on the application's live-sales EventBus. onStartCommand stores the auction
 * and join-room response from the intent, then opens the socket unless one is already open.
 * RoomListener parses each text frame into an RTMessage, and onMessage and onStateMessage turn it
 * into a specific screen event. Bids travel the other way: a BidEvent is sent over HTTP on a
 * background thread. The screens can request a reconnect or leave through bus events. mWebSocket
 * and mRoomListener mark the socket in use, so callbacks from a replaced socket are ignored.
 */
package com.fentazo.auctions.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTPendingBids;
import com.fentazo.auctions.svc.node.RTRejectedBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;

import java.io.IOException;

import de.greenrobot.event.EventBus;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps the live auction room's WebSocket open while the live sale is shown. Talks to the screens
 * through the live-sales EventBus (see {@link LiveSales}).
 */
public class LiveAuctionService extends Service {

    public static final String TAG = LiveAuctionService.class.getSimpleName();

    /**
     * Intent extra keys read by onStartCommand. The auction is read only when the join-room
     * response extra is also present.
     */
    public static final String AUCTION_KEY = "com.fentazo.auctions.LiveAuctionService.Auction";
    public static final String JOIN_ROOM_RESPONSE_KEY = "com.fentazo.auctions.LiveAuctionService.JoinRoomResponse";

    /**
     * Passed to LiveAuctionsApi.getServerTimeOffset when the first bid measures the clock offset.
     */
    private static final int SERVER_TIME_QUERIES = 3;
    private static final String BID_TYPE_CANCELLED = "cancelled";

    private EventBus mEventBus;
    private AuctionSummaryEntry mAuction;
    private JoinRoomResponse mJoinRoomResponse;
    /**
     * Volatile because the main thread writes these fields and OkHttp's listener threads read and
     * clear them.
     */
    private volatile WebSocket mWebSocket;
    private volatile RoomListener mRoomListener; // the listener of the socket in use; others are left over
    /**
     * -1 means the offset has not been measured yet. The first BidEvent measures it, and later
     * bids reuse the stored value.
     */
    private long mServerTimeOffset = -1;
    /**
     * Set when a started lot reports a pause. Cleared by a resume state or by any lot message, so
     * a LotResumedEvent follows only a reported pause.
     */
    private boolean mIsLotPaused;

    @Override
    public void onCreate() {
        super.onCreate();
        mEventBus = BaseApplication.get(this).getLiveSalesEventBus();
        // Registering here lets the onEvent methods below receive RequestWebSocketConnectionEvent,
        // LeaveRoomEvent and BidEvent.
        mEventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart without the extras keeps the previously stored auction and room, so connect()
        // can still use them.
        if (intent != null && intent.hasExtra(JOIN_ROOM_RESPONSE_KEY)) {
            mAuction = intent.getParcelableExtra(AUCTION_KEY);
            mJoinRoomResponse = intent.getParcelableExtra(JOIN_ROOM_RESPONSE_KEY);
        }
        // Stops a repeated start from opening a second socket while one is open or connecting.
        if (mWebSocket == null) {
            connect();
        }
        // The service is not recreated after the system kills it, because a recreated service
        // would have no room data.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before disconnect() keeps a late bus event from reconnecting a service
        // that is being destroyed.
        mEventBus.unregister(this);
        disconnect();
    }

    @SuppressWarnings("unused")
    public void onEvent(LiveSales.RequestWebSocketConnectionEvent event) {
        // Disconnecting first clears mRoomListener, so the old socket's remaining callbacks are
        // dropped and only the new socket reports.
        disconnect();
        connect();
    }

    @SuppressWarnings("unused")
    public void onEvent(LiveSales.LeaveRoomEvent event) {
        disconnect();
        stopSelf();
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(LiveSales.BidEvent event) {
        try {
            LiveAuctionsApi api = new LiveAuctionsApi(BaseApplication.get(this).getClient(),
                    new LiveAuctionsApiURLs(mAuction.getRealtimeServerUrl()));
            if (mServerTimeOffset == -1) {
                mServerTimeOffset = api.getServerTimeOffset(SERVER_TIME_QUERIES);
            }
            LiveBidResponse response = api.bid(mAuction.getId(), event.getAmount(), mServerTimeOffset);
            // A null response counts as a failure, so the screens get BidEventError instead of a
            // BidSentEvent with nothing in it.
            if (response == null) {
                throw new IOException("No bid response");
            }
            mEventBus.post(new LiveSales.BidSentEvent(response));
        } catch (Exception e) {
            LogUtil.LOGE(TAG, e, "Bid of %d failed", event.getAmount());
            mEventBus.post(new LiveSales.BidEventError(e));
        }
    }

    private void connect() {
        // With no room data the screens get a ConnectionError instead of a crash in the request
        // builder.
        if (mJoinRoomResponse == null || mJoinRoomResponse.getWebSocketUrl() == null) {
            mEventBus.post(new LiveSales.ConnectionError(new IOException("No live auction room to connect to")));
            return;
        }
        LogUtil.LOGD(TAG, "Connecting to %s", mJoinRoomResponse.getWebSocketUrl());
        Request request = new Request.Builder().url(mJoinRoomResponse.getWebSocketUrl()).build();
        mRoomListener = new RoomListener(); // before the socket opens: its first messages may come at once
        mWebSocket = BaseApplication.get(this).getClient().newWebSocket(request, mRoomListener);
    }

    private void disconnect() {
        // Both fields are cleared before close(). This makes the closing socket's onClosed and
        // onFailure calls fail the current-listener check, so they post no ConnectionError. 1000
        // is the normal-closure status code.
        WebSocket webSocket = mWebSocket;
        mWebSocket = null;
        mRoomListener = null;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    private boolean isCurrentUser(String userId) {
        // A null id never matches, and the comparison assumes mJoinRoomResponse is set.
        return userId != null && userId.equals(mJoinRoomResponse.getUserId());
    }

    private boolean isCurrentUserHighestBidder(RTState state) {
        RTBid highBid = state.getHighBid();
        // A cancelled or otherwise inactive high bid does not count, even when it is the user's.
        return highBid != null && highBid.isActive() && isCurrentUser(highBid.getUserId());
    }

    private void onMessage(RTMessage message) {
        if (message instanceof RTBid) {
            RTBid bid = (RTBid) message;
            if (BID_TYPE_CANCELLED.equals(bid.getType())) {
                mEventBus.post(new LiveSales.CancelledBidEvent(bid));
            } else {
                mEventBus.post(new LiveSales.NewBidEvent(bid));
            }
        } else if (message instanceof RTState) {
            onStateMessage((RTState) message);
        } else if (message instanceof RTLotMessage) {
            mIsLotPaused = false;
            mEventBus.post(new LiveSales.LotMessageEvent((RTLotMessage) message));
        } else if (message instanceof RTPendingBids) {
            // The last pending bid of the current user wins. If there is none, a PendingBidsEvent
            // with null is still posted.
            RTPendingBid ownPendingBid = null;
            RTPendingBid[] pendingBids = ((RTPendingBids) message).getMessage();
            if (pendingBids != null) {
                for (RTPendingBid pendingBid : pendingBids) {
                    if (isCurrentUser(pendingBid.getUserId())) {
                        ownPendingBid = pendingBid;
                    }
                }
            }
            mEventBus.post(new LiveSales.PendingBidsEvent(ownPendingBid));
        } else if (message instanceof RTPendingBid) {
            mEventBus.post(new LiveSales.PendingBidsEvent((RTPendingBid) message));
        } else if (message instanceof RTRejectedBid) {
            mEventBus.post(new LiveSales.RejectedBidEvent(((RTRejectedBid) message).getBid()));
        } else if (message instanceof RTCurrentAbsenteeBid) {
            mEventBus.post(new LiveSales.CurrentAbsenteeBidEvent((RTCurrentAbsenteeBid) message));
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. For example, a closed state with no
     * high bid or a high bid of 0 gives LotPassedEvent. A closed state with a high bid of 500 by
     * this user gives LotClosedEvent and then WonLotEvent.
     */
    private void onStateMessage(RTState state) {
        RTBid highBid = state.getHighBid();
        if (state.isFairWarning()) {
            mEventBus.post(new LiveSales.FairWarningEvent(state));
        } else if (state.isLastCall()) {
            mEventBus.post(new LiveSales.LastCallEvent(state));
        } else if (state.isClosed()) {
            if (highBid == null || highBid.getAmount() == 0) {
                mEventBus.post(new LiveSales.LotPassedEvent(state));
            } else {
                mEventBus.post(new LiveSales.LotClosedEvent(state));
                if (isCurrentUser(highBid.getUserId())) {
                    mEventBus.post(new LiveSales.WonLotEvent(state));
                }
            }
        } else if (state.isPaused() && state.started_at != null) {
            mIsLotPaused = true;
            mEventBus.post(new LiveSales.LotPausedEvent());
        } else if (mIsLotPaused && state.isActive()) {
            mIsLotPaused = false;
            mEventBus.post(new LiveSales.LotResumedEvent(state, isCurrentUserHighestBidder(state),
                    highBid != null ? highBid.getAmount() : 0));
        } else if (state.isAskingPriceChangedByAuctioneer()) {
            mEventBus.post(new LiveSales.AskingPriceChangedEvent(state));
            if (isCurrentUserHighestBidder(state)) {
                mEventBus.post(new LiveSales.HighestBidderEvent(state));
            }
        } else {
            mEventBus.post(new LiveSales.PlainMessageEvent(state));
        }
    }

    /**
     * Each connect() creates a new RoomListener. Every callback except onClosing first checks that
     * it is still the current mRoomListener.
     */
    private class RoomListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (this != mRoomListener) {
                return;
            }
            LogUtil.LOGD(TAG, "Connected to the auction room");
            mEventBus.post(new LiveSales.JoinRoomResponseEvent(mJoinRoomResponse, mAuction));
            mEventBus.post(new LiveSales.ConnectionSuccess());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (this != mRoomListener) {
                return;
            }
            try {
                // A frame that parses to null is skipped. A RuntimeException from parsing or from
                // handling is logged, that one frame is dropped and the socket stays open.
                RTMessage message = JsonParser.getInstance().fromJson(text, RTMessage.class);
                if (message != null) {
                    LiveAuctionService.this.onMessage(message);
                }
            } catch (RuntimeException e) {
                LogUtil.LOGE(TAG, e, "Unreadable message: %s", text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Echoes the server's close code to finish the close handshake. This runs for stale
            // sockets too, since there is no current-listener check here.
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (this != mRoomListener) {
                return;
            }
            // Clearing both fields lets the next onStartCommand or reconnect request open a fresh
            // socket.
            mWebSocket = null;
            mRoomListener = null;
            mEventBus.post(new LiveSales.ConnectionError(new IOException("Connection closed: " + code + " " + reason)));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (this != mRoomListener) {
                return;
            }
            LogUtil.LOGE(TAG, t, "Connection failed");
            mWebSocket = null;
            mRoomListener = null;
            // OkHttp may report a Throwable that is not an Exception, so it is wrapped in an
            // IOException to fit ConnectionError.
            mEventBus.post(new LiveSales.ConnectionError(t instanceof Exception ? (Exception) t : new IOException(t)));
        }
    }
}
