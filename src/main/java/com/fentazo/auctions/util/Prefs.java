package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

	public static final String PREF_OVERLAY_HAS_SHOWN_LOTS_JUMP_TO_LOT = "pref_overlay_has_shown_auction_lots_jump_to_lot";

	/**
	 * Utility class for loading preferences.
	 * 
	 * @param appContext
	 *            Expects that the appContext is actually appContext.
	 * @return
	 */
	public static SharedPreferences get(Context appContext) {
		// Every caller shares this one private file, "PREFS". Keys from different features must
		// not collide.
		SharedPreferences pref = appContext.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		return pref;
	}

	public static void clearUserSpecificPrefs(Context appContext) {
		SharedPreferences pref = get(appContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.commit();
	}
}
