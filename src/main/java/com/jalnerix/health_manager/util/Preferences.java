/*
 * Static accessors over one private SharedPreferences file. Each public pair writes and reads one
 * key through saveString and getString, so every value is a String, and the user info must already
 * be turned into JSON by the caller.
 */
package com.jalnerix.health_manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息：IM 账号、IM token、用户 token、用户信息 JSON。
 */
public class Preferences {

    /**
     * Changing this name or any key below makes previously saved values unreachable.
     */
    private static final String PREFS_NAME = "health_manager";

    private static final String KEY_IM_USER_ACCOUNT = "im_user_account";
    private static final String KEY_IM_USER_TOKEN = "im_user_token";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_INFO = "user_info";

    public static void saveImUserAccount(Context context, String account) {
        saveString(context, KEY_IM_USER_ACCOUNT, account);
    }

    public static String getImUserAccount(Context context) {
        return getString(context, KEY_IM_USER_ACCOUNT);
    }

    public static void saveImUserToken(Context context, String token) {
        saveString(context, KEY_IM_USER_TOKEN, token);
    }

    public static String getImUserToken(Context context) {
        return getString(context, KEY_IM_USER_TOKEN);
    }

    public static void saveUserToken(Context context, String token) {
        saveString(context, KEY_USER_TOKEN, token);
    }

    public static String getUserToken(Context context) {
        return getString(context, KEY_USER_TOKEN);
    }

    public static void saveUserInfo(Context context, String userInfo) {
        saveString(context, KEY_USER_INFO, userInfo);
    }

    public static String getUserInfo(Context context) {
        return getString(context, KEY_USER_INFO);
    }

    private static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a get
        // that follows sees the new value; passing null removes the key.
        getPreferences(context).edit().putString(key, value).apply();
    }

    // 未保存过时返回 null
    private static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app's own user ID.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
