/*
 * Sends watch and unwatch requests for an auction lot through AuctionsApi, using the current auth
 * token. On success it updates the lot's watched flag before notifying an optional listener. Both
 * operations share one stored request, so a new call cancels whatever watch or unwatch is still
 * pending. A generic error reaches the listener as onFailed, while a user auth error clears the
 * stored tokens through AuthController.
 */
package com.fentazo.auctions.util;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;

public class WatchItemHelper {
    private static final String TAG = "WatchItemHelper";

    /**
     * Callback for a single watch or unwatch call; onSuccess fires after the lot's flag has
     * already changed.
     */
    public interface WatchItemHelperListener {
        public void onSuccess();

        public void onFailed();
    }

    private AuctionsApi mAuctionsApi;

    /**
     * Holds the latest request from either method so the next call can cancel it; it is not
     * cleared when a request completes.
     */
    private Request<?> mWatchLotRequest;

    public WatchItemHelper(AuctionsApi auctionApi) {
        mAuctionsApi = auctionApi;
    }


    public void watchItemAsync(final WatchItemHelperListener watchListener, final AuctionLotSummaryEntry auctionLotSummaryEntry) {
        // Cancelling here also drops a pending unwatch when a watch starts, so after rapid toggles
        // only the last request stays active.
        if (mWatchLotRequest != null) {
            mWatchLotRequest.cancel();
        }

        // With a null lot nothing is sent and the listener is never called, although any pending
        // request has already been cancelled.
        if (auctionLotSummaryEntry != null) {
            String watchUrl = auctionLotSummaryEntry.getWatchUrl();
            // The token is read when the call is made, so it is fixed for this request.
            String authToken = AuthController.getInstance().getAuthToken();

            mWatchLotRequest = mAuctionsApi.watch(watchUrl, authToken,
                    new Response.Listener<GenericServerResponse>() {
                        @Override
                        public void onResponse(GenericServerResponse response) {
                            Log.i(TAG, "Successfully added item to watch list");
                            // The flag changes only after a successful response, and it changes on
                            // the same lot object the caller passed in.
                            auctionLotSummaryEntry.setItemIsWatched(true);
                            if (watchListener != null) {
                                watchListener.onSuccess();
                            }
                        }

                    },
                    new GenericErrorListener() {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            if (watchListener != null) {
                                watchListener.onFailed();
                            }
                            return false;
                        }

                        @Override
                        public void onClientAuthErrorResponse(ClientAuthError err) {

                        }

                        @Override
                        public void onUserAuthErrorResponse(SessionException err) {
                            // A rejected user session clears the stored tokens, and this handler
                            // does not call the listener.
                            AuthController.getInstance().clearTokens();
                        }
                    });
        }
    }

    public void unwatchItemAsync(final WatchItemHelperListener watchListener, final AuctionLotSummaryEntry auctionLotSummaryEntry) {
        // Shares mWatchLotRequest with watchItemAsync, so starting an unwatch also cancels a
        // pending watch.
        if (mWatchLotRequest != null) {
            mWatchLotRequest.cancel();
        }

        if (auctionLotSummaryEntry != null) {
            String watchUrl = auctionLotSummaryEntry.getWatchUrl();
            String authToken = AuthController.getInstance().getAuthToken();

            mWatchLotRequest = mAuctionsApi.unwatch(watchUrl, authToken,
                    new Response.Listener<GenericServerResponse>() {
                        @Override
                        public void onResponse(GenericServerResponse response) {
                            Log.i(TAG, "Successfully removed item from watch list");
                            // Mirrors the watch path but sets the watched flag to false.
                            auctionLotSummaryEntry.setItemIsWatched(false);
                            if (watchListener != null) {
                                watchListener.onSuccess();
                            }
                        }

                    },
                    new GenericErrorListener() {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            if (watchListener != null) {
                                watchListener.onFailed();
                            }
                            return false;
                        }

                        @Override
                        public void onClientAuthErrorResponse(ClientAuthError err) {

                        }

                        @Override
                        public void onUserAuthErrorResponse(SessionException err) {
                            AuthController.getInstance().clearTokens();
                        }
                    });
        }
    }
}
