/*
 * Gives each installation a random UUID, stored in shared preferences and cached in a static field
 * after the first read.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Installation {

    private static final String INSTALLATION_ID = "INSTALLATION_ID";

    private static String sID = null;

    /**
     * Synchronized so concurrent first calls cannot each write a different UUID; any failure while
     * reading or writing preferences is rethrown unchecked.
     */
    public synchronized static String id(Context context) {

        if (sID == null) {

            final SharedPreferences prefs = Prefs.get(context);
            try {

                if (!prefs.contains(INSTALLATION_ID)) {
                    writeInstallationId(prefs);
                }
                sID = readInstallationId(prefs);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return sID;
    }

    private static String readInstallationId(final SharedPreferences prefs) {

        final String installationId = prefs.getString(INSTALLATION_ID, null);

        return installationId;
    }

    private static void writeInstallationId(final SharedPreferences prefs) {

        final String installationId = UUID.randomUUID().toString();

        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(INSTALLATION_ID, installationId);
        // commit writes synchronously, so the read that follows in id sees the new value.
        edit.commit();
    }
}
