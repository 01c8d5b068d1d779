// Stand-in for the call kit's options: entrance activity, notification icon and logout hook.
package com.netease.nim.avchatkit.config;

import android.content.Context;

public abstract class AVChatOptions {
    public Class<? extends android.app.Activity> entranceActivity;
    public int notificationIconRes;

    public abstract void logout(Context context);
}
