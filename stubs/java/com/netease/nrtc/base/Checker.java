// Stand-in for the RTC engine's state checks.
package com.netease.nrtc.base;

public class Checker {
    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
