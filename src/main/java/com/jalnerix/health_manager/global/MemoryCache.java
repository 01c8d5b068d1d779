/*
 * Keeps the logged-in user's info and token in one process-wide instance. installContext fills it
 * from Preferences. set and get save and restore the whole instance through a Bundle under one
 * key.
 */
package com.jalnerix.health_manager.global;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnerix.health_manager.service.bean.res.UserInfo;
import com.jalnerix.health_manager.util.Preferences;
import com.google.gson.Gson;

import java.io.Serializable;

public class MemoryCache implements Serializable {

    private static final String KEY_SERIALIZABLE = "memory_cache";

    /**
     * Not final, because get swaps in the restored copy; callers should read Instance again rather
     * than keep a reference.
     */
    public static MemoryCache Instance = new MemoryCache();
    private UserInfo mUserInfo;
    private String mToken;

    public static void set(Bundle outState) {
        outState.putSerializable(KEY_SERIALIZABLE, Instance);
    }

    public static void get(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        MemoryCache cache = (MemoryCache) bundle.getSerializable(KEY_SERIALIZABLE);
        // A bundle without a saved cache leaves the current instance untouched.
        if (cache != null) {
            Instance = cache;
        }
    }

    public void installContext(Context context) {

        String token = Preferences.getUserToken(context);
        // Empty or missing stored values keep what is already held instead of clearing it.
        if (!TextUtils.isEmpty(token)) {
            mToken = token;
        }

        String userInfo = Preferences.getUserInfo(context);
        if (!TextUtils.isEmpty(userInfo)) {
            // User info is stored as JSON and parsed with Gson into a new object.
            mUserInfo = new Gson().fromJson(userInfo, UserInfo.class);
        }

    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }
}
