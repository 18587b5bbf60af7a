// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services, only in Google's Maven repo):
// hands out registration tokens made on the device, one per sender and scope, kept in the app's own
// preferences for as long as the app stays installed. No Google server is contacted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static InstanceID instance;

    private final SharedPreferences prefs;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context.getApplicationContext());
        }
        return instance;
    }

    private InstanceID(Context appContext) {
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param authorizedEntity the sender id the token is for
     * @param scope what the sender may do with it, e.g. "GCM"
     * @param options not used
     * @return the token of this install for the sender and scope; made on first request
     * @throws IOException if the token cannot be stored
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = newToken();
            if (!prefs.edit().putString(key, token).commit()) {
                throw new IOException("Cannot store the token");
            }
        }
        return token;
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(64);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
