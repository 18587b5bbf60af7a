/*
 * Stateless static helpers for Android code: platform version checks against
 * Build.VERSION.SDK_INT, dp and unit conversions, stream-to-text reading, keyboard hiding,
 * cache-directory and network lookups, and a string made by Base64-decoding a literal. No method
 * keeps state between calls.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    /**
     * Each version check compares with >=, so it is true on the named release and every later one.
     */
    public static boolean isJellyBean17() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
   }

	public static boolean isJellyBean() {

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

	public static boolean isICS() {

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isGingerbread() {
        // Returns true if device is Gingerbread (2.3) or later
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

	public static int convertDpToPx(int dp) {
		// Reads the system-wide display metrics rather than those of any Activity or Context.
		float density = Resources.getSystem().getDisplayMetrics().density;

		// The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, but 3 dp gives 4.5,
		// which becomes 4.
		return (int) (dp * density);
	}

    /**
     * Method convertStreamToString.
     *
     * @param in InputStream
     * @return String
     */
    public static String convertStreamToString(InputStream in) {
        /*
         * Reads the stream line by line, appending a newline after
         * each line, and closes the stream when done.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            // Bytes are decoded with the platform default charset, since the InputStreamReader is
            // built without one.
            while ((line = reader.readLine()) != null) {
                // readLine strips \n, \r or \r\n, and a \n is appended after every line including
                // the last, so "a" CRLF "b" yields "a\nb\n".
                sb.append(line).append("\n");
            }

        } catch (IOException e) {
            // After a read error the stack trace is printed, and the text gathered so far is still
            // returned.
            e.printStackTrace();
        }finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Encryption key.
     *
     * @return
     */
    public static String getEncryptionKey() {

        byte[] encodedBytes = "abcdef".getBytes();
        // The flags drop padding and line-wrap handling; Base64.decode throws
        // IllegalArgumentException on malformed input, and nothing here catches it.
        byte[] bytesresult = Base64.decode(encodedBytes, Base64.NO_PADDING | Base64.NO_WRAP);

        // The decoded bytes become a String in the default charset, and then every newline
        // character is removed.
        return new String(bytesresult).replaceAll("\\n", "");
    }

    public static void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException falls into the catch below and is only logged.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            Log.e(TAG, "Failed to hide the softKeyboard: " + e);
        }

    }

    /**
     * This overload takes the focused view directly, so it does not depend on getCurrentFocus.
     */
    public static void hideSoftKeyboard(Activity activity, View viewInFocus) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(viewInFocus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            Log.e(TAG, "Failed to hide the softKeyboard: " + e);
        }

    }

    public static File getCameraCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();

        // Falls back to the internal cache when no external cache directory is available; the
        // result can still be null.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
            cacheDir = cacheDir != null ? cacheDir : null;
        }

        return cacheDir;
    }

    /**
     * Hard-coded to false, so any branch guarded by it never runs.
     */
    public static boolean isTestBuild() {

        return false;
    }

    public static float convertInchesToCentimetres(float inches) {

        // 2.54 cm per inch: 2 inches gives 5.08.
        return inches * 2.54f;
    }

    public static float convertCentimetresToInches(float centimetres) {

        // 0.3937 approximates 1/2.54, so 2.54 cm gives 0.99998 rather than exactly 1.
        return centimetres * 0.3937f;
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable; a network that exists but is not yet connected also yields false.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
