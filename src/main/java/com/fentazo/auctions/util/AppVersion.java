package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Remembers the app version that last ran, so a new version can be noticed (GcmController registers anew then).
 */
public class AppVersion {

    private static final String TAG = AppVersion.class.getSimpleName();

    private static final String KEY_APP_VERSION_NAME = "appVersionName";

    /**
     * @return the version name saved by {@link #saveCurrentVersionName(Context)}, or null if none was saved
     */
    public static String getSavedAppVersionName(Context context) {
        SharedPreferences prefs = Prefs.get(context);
        return prefs.getString(KEY_APP_VERSION_NAME, null);
    }

    /**
     * @return the versionName of the installed package
     */
    public static String getCurrentVersionAppName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always installed
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void saveCurrentVersionName(Context context) {
        SharedPreferences prefs = Prefs.get(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_APP_VERSION_NAME, getCurrentVersionAppName(context));
        editor.commit();
    }
}
