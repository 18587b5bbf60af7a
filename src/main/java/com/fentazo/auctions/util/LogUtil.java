/*
 * Each level method formats its message through format and hands it to the matching
 * android.util.Log call; the LOGE overload with a Throwable passes it on, so Log appends its stack
 * trace.
 */
package com.fentazo.auctions.util;

import android.util.Log;

/**
 * printf style logging over android.util.Log.
 */
public class LogUtil {

    public static void LOGD(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void LOGI(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void LOGW(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void LOGE(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void LOGE(String tag, Throwable throwable, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        // Without arguments the message goes out as it is, so a literal % in it cannot make
        // String.format throw.
        if (args == null || args.length == 0) {
            return message;
        }
        return String.format(message, args);
    }
}
