/*
 * Builds the API's absolute URLs from the server URL in RESTServerPrefs, read again on every call,
 * so a server change applies to the next URL built. Versioned paths add "/v1"; the login URLs do
 * not. For a server URL S, getAuctionLotsUrl("42") yields S/v1/auction/42/lots, and
 * getConsignmentURL yields S/v1/me/consignments.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.util.RESTServerPrefs;

public class AuctionsApiURLs {
    /**
     * Also passed as a separate version argument by AuctionsApiServiceAdapter, so both places
     * change together.
     */
    public static final String API_VERSION = "v1";
    private static final String API_LATEST = "/" + API_VERSION;
    private static final String ENDPOINT_AUCTION = "/auction/";
    private static final String ENDPOINT_LOTS = "/lots";
    private static final String ENDPOINT_ME = "/me";

    private static String getBaseUrl() {
        return RESTServerPrefs.getInstance().getServerUrl();
    }

    public static String getUpcomingAuctionsURL() {
        return getBaseUrl() + API_LATEST + ENDPOINT_AUCTION + "upcoming";
    }

    public static String getPastAuctionsURL() {
        return getBaseUrl() + API_LATEST + ENDPOINT_AUCTION + "past";
    }

    public static String getCalendarURL() {
        return getBaseUrl() + API_LATEST + ENDPOINT_AUCTION + "calendar";
    }

    public static String getAuctionLotsUrl(String auctionId) {
        return getBaseUrl() + API_LATEST + ENDPOINT_AUCTION + auctionId + ENDPOINT_LOTS;
    }

    public static String getLotsURL() {
        return getBaseUrl() + API_LATEST + ENDPOINT_LOTS;
    }

    public static String getUpcomingLotsURL() {
        return getLotsURL() + "/upcoming";
    }

    public static String getPastLotsURL() {
        return getLotsURL() + "/past";
    }

    public static String getLotURL(String lotId) {
        return getBaseUrl() + API_LATEST + "/lot/" + lotId;
    }

    public static String getCategoriesURL() {
        return getBaseUrl() + API_LATEST + "/categories";
    }

    public static String getArtistsURL() {
        return getBaseUrl() + API_LATEST + "/artists";
    }

    public static String getLoginURL() {
        // Unversioned and ending in a slash, so getFacebookSSOLoginURL yields S/login/facebook/.
        return getBaseUrl() + "/login/";
    }

    public static String getFacebookSSOLoginURL() {
        return getLoginURL() + "facebook/";
    }

    public static String getRegisterURL() {
        return getBaseUrl() + API_LATEST + "/customer/";
    }

    public static String getChangePasswordURL() {
        // Built on the current-user URL: S/v1/me/password.
        return getCurrentUserURL() + "/password";
    }

    public static String getResetPasswordURL() {
        return getBaseUrl() + API_LATEST + "/password-reset";
    }

    public static String getCurrentUserURL() {
        return getBaseUrl() + API_LATEST + ENDPOINT_ME;
    }

    public static String getCreateEditCardURL() {
        return getCurrentUserURL() + "/payment-methods";
    }

    /**
     * SellProcessApiFragment appends "/images" to this for image uploads.
     */
    public static String getConsignmentURL() {
        return getCurrentUserURL() + "/consignments";
    }
}
