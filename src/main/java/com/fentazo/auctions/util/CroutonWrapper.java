/*
 * Shows Crouton messages over an activity: showAlert uses the library's alert style and takes a
 * string or a string resource id, and showText uses its info style.
 */
package com.fentazo.auctions.util;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Shows short in-screen messages (Croutons) at the top of an activity.
 */
public class CroutonWrapper {

    public static void showAlert(Activity activity, String text) {
        Crouton.showText(activity, text, Style.ALERT);
    }

    public static void showAlert(Activity activity, int textResId) {
        Crouton.showText(activity, textResId, Style.ALERT);
    }

    public static void showText(Activity activity, String text) {
        Crouton.showText(activity, text, Style.INFO);
    }
}
