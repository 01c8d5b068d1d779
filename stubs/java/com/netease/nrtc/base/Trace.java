// Stand-in for the RTC engine's logger, writing to android.util.Log.
package com.netease.nrtc.base;

import android.util.Log;

public class Trace {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
