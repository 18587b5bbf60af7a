/*
 * Builds endpoint URLs by plain string concatenation onto the base URL. For auction id "42", the
 * join URL is baseUrl + "/v1/auctions/42/users" and the bid URL ends in "/bids". The id is not
 * encoded, and API_LATEST aliases API_V1, so changing it repoints every endpoint.
 */
package com.fentazo.auctions.svc;

public class LiveAuctionsApiURLs {
    private static final String API_V1 = "/v1";
    private static final String API_LATEST = API_V1;
    private static final String ENDPOINT_AUCTION = "/auctions/";
    private static final String ENDPOINT_AUCTION_BID = "/bids";
    private static final String ENDPOINT_AUCTION_JOIN = "/users";
    private static final String ENDPOINT_TIMESTAMP = "/timestamp";

    private String mBaseUrl;
    public LiveAuctionsApiURLs(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getJoinAuctionRoomURL(String auctionId) {
        return mBaseUrl+API_LATEST+ENDPOINT_AUCTION+auctionId+ENDPOINT_AUCTION_JOIN;
    }

    public String getBidURL(String auctionId) {
        return mBaseUrl + API_LATEST + ENDPOINT_AUCTION + auctionId + ENDPOINT_AUCTION_BID;
    }

    public String getTimestampURL() {
        return mBaseUrl + API_LATEST + ENDPOINT_TIMESTAMP;
    }
}
