/*
 * Static helpers used across screens: suppressing the hidden-API warning, picking a contact's
 * index letter, and choosing avatar images for Glide loads and relation types. The letter helper
 * chains the IM friend service into PinYinUtils; the other helpers share no state.
 */
package com.jalnerix.health_manager.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.request.RequestOptions;
import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 关闭 Android P 上调用隐藏 API 时弹出的警告对话框，失败时忽略。
     */
    public static void closeAndroidPDialog() {
        // Each block has its own catch, so a missing class or member in the first block does not
        // stop the second; any Throwable, including reflection and security errors, is swallowed.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Throwable e) {
            // ignore
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke gets null as the receiver; the object it
            // returns is the one whose field is set below.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * 好友备注（没有则用昵称）拼音的大写首字母，不是 A-Z 时返回 "#"。
     */
    public static String getFirstLetter(NimUserInfo userInfo) {
        String name = userInfo.getName();
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(userInfo.getAccount());
        if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
            name = friend.getAlias();
        }
        // A null or empty name gives an empty pinyin and therefore "#".
        String pinyin = PinYinUtils.getPinYin(name);
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        // Locale.US keeps upper-casing independent of the device language; a name starting with 王
        // gives "wang..." and so "W", while "3号" gives "3hao" and falls through to "#".
        String letter = pinyin.substring(0, 1).toUpperCase(Locale.US);
        char c = letter.charAt(0);
        if (c >= 'A' && c <= 'Z') {
            return letter;
        }
        return "#";
    }

    /**
     * 头像加载的默认配置，加载中和失败时显示默认头像。
     */
    public static RequestOptions getGlideOptions(Context context) {
        return new RequestOptions()
                .placeholder(R.drawable.app_default_head)
                .error(R.drawable.app_default_head);
    }

    /**
     * 按关系类型取头像资源
     */
    public static int getHeadImg(int relationType) {
        // Any value outside 1 to 3, including 0 and negative values, gets the default conversation
        // head.
        switch (relationType) {
            case 1:
                return R.drawable.head_relation_1;
            case 2:
                return R.drawable.head_relation_2;
            case 3:
                return R.drawable.head_relation_3;
            default:
                return R.drawable.conversion_head_default;
        }
    }
}
