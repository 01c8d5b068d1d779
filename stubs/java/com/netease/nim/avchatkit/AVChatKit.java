// Stand-in for the audio/video call kit: keeps its setup and records outgoing calls instead of placing them.
package com.netease.nim.avchatkit;

import android.content.Context;
import android.widget.Toast;

import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;

public class AVChatKit {
    private static Context context;
    private static AVChatOptions options;
    private static String account;
    private static IUserInfoProvider userInfoProvider;
    private static Call lastCall;

    /** 一次呼叫的记录 */
    public static class Call {
        public final String account;
        public final String displayName;
        public final int callType;

        Call(String account, String displayName, int callType) {
            this.account = account;
            this.displayName = displayName;
            this.callType = callType;
        }
    }

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void init(AVChatOptions o) {
        options = o;
    }

    public static AVChatOptions getAvChatOptions() {
        return options;
    }

    public static void setAccount(String a) {
        account = a;
    }

    public static String getAccount() {
        return account;
    }

    public static void setUserInfoProvider(IUserInfoProvider p) {
        userInfoProvider = p;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void outgoingCall(Context context, String account, String displayName, int callType, int source) {
        // No call screen opens here: the call is only kept for getLastCall and announced with a
        // toast, where the real kit starts its calling activity.
        lastCall = new Call(account, displayName, callType);
        Toast.makeText(context, "正在呼叫 " + displayName, Toast.LENGTH_SHORT).show();
    }

    /** 最近一次呼叫，没有则为 null（测试用） */
    public static Call getLastCall() {
        return lastCall;
    }
}
