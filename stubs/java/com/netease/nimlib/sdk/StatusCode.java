// Stands in for the NIM SDK.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * Only four login states are defined here, while the NIM SDK's StatusCode also has states such
     * as NET_BROKEN, CONNECTING and LOGINING.
     */
    UNLOGIN(0), LOGINED(1), KICKOUT(2), KICK_BY_OTHER_CLIENT(3);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
