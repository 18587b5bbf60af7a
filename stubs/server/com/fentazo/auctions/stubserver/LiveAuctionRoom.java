/*
 * Stand-in for the auction house's real-time server: the live room of one auction whose sale is running now. It runs
 * the sale from its state (the lot on the block, its asking price and bids, the auctioneer's calls) and tells every
 * WebSocket in the room what happens, in the messages the app's LiveAuctionService reads: {"type", "message"} with
 * "lot", "bid" and "state". AuctionServer serves its REST side (join, bid, server time under the auction's
 * realtime_server_url) and its WebSockets (okhttp's MockWebServer); every call into a room holds the
 * AuctionServer's lock first, then the room's.
 */
package com.fentazo.auctions.stubserver;

import static com.fentazo.auctions.stubserver.AuctionServer.fail;
import static com.fentazo.auctions.stubserver.AuctionServer.money;
import static com.fentazo.auctions.stubserver.AuctionServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class LiveAuctionRoom {

    private static final String[] CALLS = {null, "Fair Warning", "Last Call"};

    private final AuctionServer mServer;
    private final JsonObject mAuction;
    private final List<JsonObject> mLots = new ArrayList<>(); // the lots still to come, by lot number
    private final List<WebSocket> mSockets = new ArrayList<>();
    private final ScheduledExecutorService mTimer;
    private final long mPaceMillis;
    private ScheduledFuture<?> mCountdown;
    private int mCountdownId;

    private JsonObject mLot; // on the block; null once the sale is over
    private int mCall; // the auctioneer's last call on it (CALLS)
    private BigDecimal mAsking;
    private BigDecimal mIncrement;
    private JsonObject mHighBid; // null until someone bids
    private JsonArray mBids;
    private long mStartedAt;
    private long mEndingAt;
    private long mEndedAt;

    /** Opens the room with the auction's first active lot on the block; the auctioneer calls every live_pace_seconds. */
    LiveAuctionRoom(AuctionServer server, JsonObject auction, ScheduledExecutorService timer) {
        mServer = server;
        mAuction = auction;
        mTimer = timer;
        mPaceMillis = auction.get("live_pace_seconds").getAsLong() * 1000;
        for (JsonObject lot : server.lotsOf(auction)) {
            if ("active".equals(str(lot, "status"))) {
                mLots.add(lot);
            }
        }
        openNextLot();
    }

    static String time(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    synchronized boolean isOpen() {
        return mLot != null;
    }

    synchronized String lotId() {
        return str(mLot, "row_id");
    }

    synchronized String askingPrice() {
        return money(mAsking);
    }

    synchronized int sockets() {
        return mSockets.size();
    }

    /** Puts the next lot on the block at its starting price, or ends the sale (closing the sockets) when none is left. */
    private void openNextLot() {
        mLot = mLots.isEmpty() ? null : mLots.remove(0);
        if (mLot == null) {
            for (WebSocket socket : mSockets) {
                socket.close(1000, "The sale has ended");
            }
            mSockets.clear();
            restartCountdown();
            return;
        }
        mCall = 0;
        mAsking = new BigDecimal(str(mLot, "starting_price"));
        mIncrement = mServer.increment(mAuction, mAsking);
        mHighBid = null;
        mBids = new JsonArray();
        mStartedAt = System.currentTimeMillis();
        mEndedAt = 0;
        restartCountdown();
        broadcast("lot", lotMessage());
    }

    /**
     * The countdown to the auctioneer's next call; it runs while someone is in the room. A call the countdown makes
     * after it was restarted (it waited for the locks) is dropped.
     */
    private void restartCountdown() {
        if (mCountdown != null) {
            mCountdown.cancel(false);
        }
        int id = ++mCountdownId;
        mEndingAt = System.currentTimeMillis() + mPaceMillis;
        mCountdown = mLot == null || mSockets.isEmpty() ? null : mTimer.schedule(() -> {
            synchronized (mServer) {
                timeUp(id);
            }
        }, mPaceMillis, TimeUnit.MILLISECONDS);
    }

    private synchronized void timeUp(int countdownId) {
        if (countdownId == mCountdownId) {
            call();
        }
    }

    /** The auctioneer's next call: fair warning, last call, then the lot closes (sold to the high bid, else passed) and the next one opens. */
    synchronized void call() {
        if (mLot == null) {
            return;
        }
        if (mCall < CALLS.length - 1) {
            mCall++;
            restartCountdown();
            broadcast("state", state());
            return;
        }
        mEndedAt = System.currentTimeMillis();
        mLot.addProperty("status", mHighBid != null ? "sold" : "expired");
        if (mHighBid != null) {
            BigDecimal price = new BigDecimal(mHighBid.get("bid").getAsInt());
            mLot.addProperty("sold_price", money(price));
            mServer.soldLive(mLot, str(mHighBid, "user_id"), str(mHighBid, "id"), price);
        }
        broadcast("state", state());
        openNextLot();
    }

    /**
     * A bid of a customer approved to bid (their id and paddle) on the lot on the block: at least the asking price,
     * and not over their own high bid. It becomes the high bid, the asking price goes up by the bid table's increment
     * and the auctioneer's countdown starts again. Answers the bid's receipt (LiveBidEntry).
     */
    synchronized JsonObject bid(String userId, String paddle, BigDecimal amount, String txts, String token) {
        if (mLot == null) {
            throw fail(400, "RT-ERROR", "No lot is open for bids");
        }
        if (mHighBid != null && userId.equals(str(mHighBid, "user_id"))) {
            throw fail(400, "BID_SELF", "You are already the high bidder");
        }
        if (amount.compareTo(mAsking) < 0) {
            throw fail(400, "lowbid", "The bid for lot " + str(mLot, "lot_number") + " must be at least " + money(mAsking));
        }
        for (JsonElement earlier : mBids) {
            earlier.getAsJsonObject().addProperty("active", false);
        }
        JsonObject bid = new JsonObject();
        bid.addProperty("id", token);
        bid.addProperty("bid", amount.intValue());
        bid.addProperty("user_id", userId);
        bid.addProperty("paddle", paddle);
        bid.addProperty("active", true);
        bid.addProperty("type", "online");
        bid.addProperty("txts", txts);
        bid.addProperty("rxts", time(System.currentTimeMillis()));
        mBids.add(bid);
        mHighBid = bid;
        mIncrement = mServer.increment(mAuction, amount);
        mAsking = amount.add(mIncrement);
        mCall = 0;
        restartCountdown();
        JsonObject message = bid.deepCopy();
        message.add("state", state());
        broadcast("bid", message);
        broadcast("state", state()); // the lot open at its new asking price
        JsonObject receipt = new JsonObject();
        receipt.addProperty("pending", false);
        receipt.addProperty("type", "online");
        receipt.addProperty("token", token);
        return receipt;
    }

    /** The lot on the block (RTState): its call, high bid, prices and times. */
    private JsonObject state() {
        JsonObject noBid = new JsonObject();
        noBid.addProperty("bid", 0);
        noBid.addProperty("active", false);
        JsonObject state = new JsonObject();
        state.addProperty("id", str(mLot, "row_id"));
        state.addProperty("active", mEndedAt == 0);
        state.addProperty("message", mEndedAt == 0 ? CALLS[mCall] : mHighBid != null ? "Sold" : "Passed");
        state.add("highbid", mHighBid != null ? mHighBid.deepCopy() : noBid);
        state.addProperty("starting_price", str(mLot, "starting_price"));
        state.addProperty("asking_price", money(mAsking));
        state.addProperty("increment", money(mIncrement));
        state.addProperty("started_at", time(mStartedAt));
        state.addProperty(mEndedAt == 0 ? "ending_at" : "ended_at", time(mEndedAt == 0 ? mEndingAt : mEndedAt));
        state.addProperty("timer", mPaceMillis / 1000);
        return state;
    }

    /** The lot on the block as /v1/lot serves it, its bids so far and its state (RTLotMessage). */
    private JsonObject lotMessage() {
        JsonObject message = new JsonObject();
        message.add("item", mServer.lotJson(mLot));
        message.add("bids", mBids.deepCopy());
        message.add("state", state());
        return message;
    }

    private static String message(String type, JsonObject message) {
        JsonObject j = new JsonObject();
        j.addProperty("type", type);
        j.add("message", message);
        return j.toString();
    }

    private void broadcast(String type, JsonObject message) {
        String text = message(type, message);
        for (WebSocket socket : mSockets) {
            socket.send(text);
        }
    }

    /** The server side of a WebSocket that joins the room: it is told the lot on the block, then all that happens. */
    WebSocketListener listener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (mServer) {
                    enter(webSocket);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                leave(webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                leave(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                leave(webSocket);
            }
        };
    }

    private synchronized void enter(WebSocket socket) {
        if (mLot == null) {
            socket.close(1000, "The sale has ended");
            return;
        }
        mSockets.add(socket);
        socket.send(message("lot", lotMessage()));
        if (mSockets.size() == 1) {
            restartCountdown();
        }
    }

    private void leave(WebSocket socket) {
        synchronized (mServer) {
            synchronized (this) {
                if (mSockets.remove(socket) && mSockets.isEmpty()) {
                    restartCountdown();
                }
            }
        }
    }
}
