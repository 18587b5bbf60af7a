package com.fentazo.auctions.util;

import android.os.Build;

import com.fentazo.auctions.BuildConfig;

/**
 * The REST server the app talks to, and the User-Agent it sends.
 * The system property "fentazo.server.url", when set, replaces the default server.
 */
public class RESTServerPrefs {

    public static final String SERVER_URL_PROPERTY = "fentazo.server.url";

    private static final String DEFAULT_SERVER_URL = "https://api.auctions-host.example";

    private static RESTServerPrefs sInstance;

    public static synchronized RESTServerPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new RESTServerPrefs();
        }
        return sInstance;
    }

    /**
     * @return the base URL, without a trailing slash
     */
    public String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public String getUserAgentString() {
        return "FentazoAuctions/" + BuildConfig.VERSION_CODE + " (" + BuildConfig.APPLICATION_ID
                + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
