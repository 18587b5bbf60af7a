/*
 * Hands out one shared tracker whose calls end as info log lines. The named track* helpers each
 * fix a category and action, put their argument in the label or value, and pass it on to
 * trackEvent, while trackView logs the screen name alone.
 */
package com.fentazo.auctions.util;

/**
 * Records screen views and user events. No analytics service is bundled, so they go to the log.
 */
public class AnalyticsUtils {

    public static final String TAG = AnalyticsUtils.class.getSimpleName();

    private static AnalyticsUtils sInstance;

    /**
     * Synchronized so that two threads asking at once cannot each create an instance; the first
     * call builds it and later calls reuse it.
     */
    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    private AnalyticsUtils() {
    }

    public void trackView(String screenName) {
        LogUtil.LOGI(TAG, "view: %s", screenName);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        LogUtil.LOGI(TAG, "event: %s / %s / %s / %s", category, action, label, value);
    }

    public void trackRegistration(String method) {
        trackEvent("App", "Registration", method, null);
    }

    /**
     * The image count travels as the numeric value and the description length inside the label: 3
     * images and 120 characters log the label "DescriptionLength 120" with value 3.
     */
    public void trackConsignment(int numImages, int descriptionLength) {
        trackEvent("App", "Consignment", "DescriptionLength " + descriptionLength, (long) numImages);
    }

    public void trackAddToCalendarClickEvent(String auctionId) {
        trackEvent("UI", "AddToCalendar", auctionId, null);
    }

    public void trackBrowseUpcomingSaleEvent(String auctionId) {
        trackEvent("UI", "BrowseUpcomingSale", auctionId, null);
    }

    public void trackWatchArtistEvent() {
        trackEvent("UI", "WatchArtist", null, null);
    }

    public void trackUnwatchArtistEvent(String source) {
        trackEvent("UI", "UnwatchArtist", source, null);
    }

    public void trackWatchLotEvent() {
        trackEvent("UI", "WatchLot", null, null);
    }

    public void trackUnwatchLotEvent() {
        trackEvent("UI", "UnwatchLot", null, null);
    }
}
