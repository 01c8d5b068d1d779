// Stands in for the NIM SDK.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static final NimServices SERVICES = new NimServices();
    static SDKOptions options;

    /** 传入有效的登录信息时立即登录 */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.options = options;
        if (info != null) {
            SERVICES.login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        // Every service interface is served by the one shared object, so the cast works only for
        // interfaces it implements and any other class throws ClassCastException; the SDK gives
        // out a separate service object for each interface.
        return clazz.cast(SERVICES);
    }
}
