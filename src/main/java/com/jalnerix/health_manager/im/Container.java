/*
 * Immutable bundle of what a conversation screen shares with its helpers: the host activity, the
 * peer account, the session type and the ModuleProxy for screen actions. InputPanel reads the
 * account, the session type and the proxy from it.
 */
package com.jalnerix.health_manager.im;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 一个会话的上下文：所在页面、对方账号、会话类型和页面操作。
 */
public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
