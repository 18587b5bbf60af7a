/*
 * Wraps the live-auction HTTP endpoints: estimating the server clock offset, joining an auction
 * room, placing bids and fetching lot listings. Most calls get their URL from LiveAuctionsApiURLs,
 * though getAuctionLots takes a ready URL. Each reads the current token from AuthController,
 * builds a RawHttpRequest on the shared OkHttpClient, and parses the JSON body with JsonParser
 * into a response node. getServerTimeOffset repeats getServerTimestamp and averages the samples,
 * and bid takes that offset as an argument to stamp each bid with estimated server time. A
 * MalformedURLException is logged and yields a null return, while any other IOException is logged
 * and rethrown.
 */
package com.fentazo.auctions.svc;

import static com.fentazo.auctions.util.LogUtil.LOGE;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.BidRequest;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.TimestampResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.ServerDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Live Auctions API client
 */
public class LiveAuctionsApi {

    private static final String TAG = LiveAuctionsApi.class.getSimpleName();

    private OkHttpClient mClient;
    private LiveAuctionsApiURLs mApiUrls;
    private ServerDateFormat mServerDateFormat;

    public LiveAuctionsApi(OkHttpClient client, LiveAuctionsApiURLs apiUrls) {
        mClient = client;
        mApiUrls = apiUrls;
        mServerDateFormat = new ServerDateFormat();
    }

    /**
     * Get the difference in milliseconds between the client's current local time and
     * the server's current time
     * @param numOfQueries The number of network queries that will be tried
     * @return The time offset in milliseconds, or -1 if it fails
     */
    public long getServerTimeOffset(int numOfQueries) {
        // A negative count makes the ArrayList constructor throw IllegalArgumentException. Any
        // exception from one attempt is logged and that attempt is skipped, so only successful
        // samples are averaged; a count of zero, or every attempt failing, leaves the result at
        // -1.
        List<TimestampResponse> timestamps = new ArrayList<>(numOfQueries);
        for(int i = 0; i<numOfQueries;i++) {
            try {
                TimestampResponse response = getServerTimestamp();
                if (response != null)
                    timestamps.add(response);
            } catch (Exception e) {
                LOGE(TAG,e,"Error attempting to getServerTimeOffset (attempt %d)",i+1);
            }
        }

        // Each sample's server-minus-local difference is taken against a local time read before
        // the request went out, so half the mean round trip is subtracted. Example: differences of
        // 1000 and 1200 ms with query times of 100 and 300 ms give a mean offset of 1100 and a
        // mean query time of 200, so the result is 1100 - 100 = 1000. Integer division truncates.
        long serverTimeOffset = -1;
        int resultCount = timestamps.size();
        if (resultCount > 0) {
            long totalQueryTimes = 0;
            long totalServerTimeOffset = 0;
            for(TimestampResponse timestamp : timestamps) {
                totalQueryTimes += timestamp.getQueryTime();
                totalServerTimeOffset += timestamp.getTimestamp().getTime() - timestamp.getLocalTime().getTime();
            }
            long averageQueryTime = totalQueryTimes/resultCount;
            long averageServerTimeOffset = totalServerTimeOffset/resultCount;
            long offsetServerTime = averageQueryTime/2;
            serverTimeOffset = averageServerTimeOffset-offsetServerTime;
        }

        return serverTimeOffset;
    }

    /**
     * Query the server's current timestamp
     * @return The timestamp response, or null if the URL is malformed
     * @throws ServerException
     * @throws IOException
     */
    public TimestampResponse getServerTimestamp() throws ServerException, IOException {
        String url = mApiUrls.getTimestampURL();
        TimestampResponse response = null;
        try {

            String token = AuthController.getInstance().getAuthToken();

            RawHttpRequest request = new RawHttpRequest(mClient, url);
            request.get().acceptsJson().bearerToken(token);
            // localTime is read just before the request, and queryTime stops once the body stream
            // is available, so JSON parsing is not counted in the round trip.
            Date localTime = new Date();
            long start = System.currentTimeMillis();
            request.code();
            InputStream inputStream = request.stream();
            long queryTime = System.currentTimeMillis()-start;
            response = JsonParser.getInstance().fromJson(inputStream, TimestampResponse.class);
            // The local measurements are stored on the node so getServerTimeOffset can work from
            // the response alone.
            response.setLocalTime(localTime);
            response.setQueryTime(queryTime);
            if (response.hasError()) {
                throw ServerException.createInstance(response.getError());
            }
        } catch (MalformedURLException MURL) {
            LOGE(TAG, MURL, "Malformed URL");
        } catch (IOException ie) {
            LOGE(TAG, ie, "IO");
            throw ie;
        }
        return response;
    }
    /**
     * Without a user token, the join falls back to HTTP Basic client credentials so the request is
     * still made. Unlike the other calls, the parsed response is returned without a hasError
     * check, so any error it carries is left to the caller.
     */
    public JoinRoomResponse joinRoom(String auctionId) throws ServerException, IOException, JsonParser.JsonParsingException {
        String url = mApiUrls.getJoinAuctionRoomURL(auctionId);

        String token = AuthController.getInstance().getAuthToken();

        JoinRoomResponse response = null;
        try {
            RawHttpRequest request = new RawHttpRequest(mClient, url);

            if (token != null) {
                request.post().acceptsJson().bearerToken(token);
            } else {
                request.post().acceptsJson().basicAuth("ExampleClient-Android-1.0","CLIENT_SECRET_PLACEHOLDER");
            }
            request.code();
            InputStream inputStream = request.stream();
            response = JsonParser.getInstance().fromJson(inputStream, JoinRoomResponse.class);
        } catch (MalformedURLException MURL) {
            LOGE(TAG, MURL, "Malformed URL");
        } catch (IOException ie) {
            LOGE(TAG, ie, "IO");
            throw ie;
        }
        return response;
    }

    public LiveBidResponse bid(String auctionId, int amount, long serverTimeOffset) throws ServerException, IOException, JsonParser.JsonParsingException {
        String url = mApiUrls.getBidURL(auctionId);
        String token = AuthController.getInstance().getAuthToken();
        LiveBidResponse response = null;
        try {
            RawHttpRequest request = new RawHttpRequest(mClient, url);

            // The bid is stamped with estimated server time, which is the local clock plus
            // serverTimeOffset. For example, a local 50,000 ms with an offset of 1,500 ms is sent
            // as 51,500 ms, formatted with milliseconds.
            Date currentTime = new Date();
            currentTime.setTime(currentTime.getTime() + serverTimeOffset);
            String currentTimestamp = mServerDateFormat.formatWithMilliseconds(currentTime);
            BidRequest bidRequestMsg = new BidRequest(amount,currentTimestamp);
            String data = JsonParser.getInstance().toJson(bidRequestMsg);
            System.currentTimeMillis();
            request.post().acceptsJson().bearerToken(token).
                    contentType("application/json", "UTF-8").
                    send(data);
            request.code();
            InputStream inputStream = request.stream();
            response = JsonParser.getInstance().fromJson(inputStream, LiveBidResponse.class);
            if (response.hasError()) {
                throw ServerException.createInstance(response.getError());
            }
        } catch (MalformedURLException MURL) {
            LOGE(TAG, MURL, "Malformed URL");
        } catch (IOException ie) {
            LOGE(TAG, ie, "IO");
            throw ie;
        }
        return response;
    }

    /**
     * Takes a complete URL rather than building one, so any query parameters must already be in
     * it. The token is passed on as AuthController returns it.
     */
    public AuctionLotsResponse getAuctionLots(String url) throws ServerException, IOException, JsonParser.JsonParsingException {
        String bearerToken = AuthController.getInstance().getAuthToken();
        AuctionLotsResponse response = null;
        try {
            RawHttpRequest request = new RawHttpRequest(mClient, url);
            request.get().acceptsJson().bearerToken(bearerToken);
            request.code();
            InputStream inputStream = request.stream();
            response = JsonParser.getInstance().fromJson(inputStream, AuctionLotsResponse.class);
            if (response.hasError()) {
                throw ServerException.createInstance(response.getError());
            }
        } catch (MalformedURLException MURL) {
            LOGE(TAG, MURL, "Malformed URL");
        } catch (IOException ie) {
            LOGE(TAG, ie, "IO");
            throw ie;
        }
        return response;
    }


}
