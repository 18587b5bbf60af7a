package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's access token and credentials (the password encrypted) in the app's Prefs.
 */
public class AuthController {

    private static final String TAG = AuthController.class.getSimpleName();

    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_AUTH_TOKEN_EXPIRES = "auth_token_expires";
    private static final String KEY_USER_NAME = "auth_user_name";
    private static final String KEY_PASSWORD = "auth_password";
    private static final String KEY_FACEBOOK_ACCOUNT = "auth_facebook_account";

    private static AuthController sInstance;

    private final Context mContext;

    public static void init(Context appContext) {
        sInstance = new AuthController(appContext);
    }

    public static AuthController getInstance() {
        return sInstance;
    }

    private AuthController(Context appContext) {
        mContext = appContext;
    }

    private SharedPreferences getPrefs() {
        return Prefs.get(mContext);
    }

    /**
     * @return the access token, or null when there is none or it has expired
     */
    public String getAuthToken() {
        long expires = getPrefs().getLong(KEY_AUTH_TOKEN_EXPIRES, Long.MAX_VALUE);
        return System.currentTimeMillis() < expires ? getPrefs().getString(KEY_AUTH_TOKEN, null) : null;
    }

    /**
     * @param expiresIn seconds the token stays valid, as the server sends it
     */
    public void setAuthToken(String accessToken, String expiresIn) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_AUTH_TOKEN, accessToken);
        editor.remove(KEY_AUTH_TOKEN_EXPIRES);
        if (expiresIn != null) {
            editor.putLong(KEY_AUTH_TOKEN_EXPIRES, System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        editor.commit();
    }

    /**
     * @return true when a user is signed in
     */
    public boolean isRegistered() {
        return getAuthToken() != null;
    }

    public boolean isFacebookUser() {
        return isRegistered() && getPrefs().getBoolean(KEY_FACEBOOK_ACCOUNT, false);
    }

    public boolean isRegularUser() {
        return isRegistered() && !isFacebookUser();
    }

    public void saveCredentials(String userName, String password) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_USER_NAME, userName);
        try {
            editor.putString(KEY_PASSWORD, EncryptionUtils.encrypt(Utils.getEncryptionKey(), password));
        } catch (Exception e) {
            LogUtil.LOGE(TAG, e, "Failed to encrypt the password, it is not kept");
        }
        editor.commit();
    }

    /**
     * Marks the signed-in account as a Facebook one (the callers have no account name to give: they pass null).
     */
    public void saveFacebookAccount(String facebookAccount) {
        getPrefs().edit().putBoolean(KEY_FACEBOOK_ACCOUNT, true).commit();
    }

    /**
     * Signs the user out: forgets the token and the credentials.
     */
    public void clearTokens() {
        getPrefs().edit()
                .remove(KEY_AUTH_TOKEN)
                .remove(KEY_AUTH_TOKEN_EXPIRES)
                .remove(KEY_USER_NAME)
                .remove(KEY_PASSWORD)
                .remove(KEY_FACEBOOK_ACCOUNT)
                .commit();
    }
}
