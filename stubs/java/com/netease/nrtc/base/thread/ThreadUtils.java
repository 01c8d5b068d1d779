// Stand-in for the RTC engine's thread helpers: one shared background HandlerThread.
package com.netease.nrtc.base.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("nrtc_worker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable r, long delayMs) {
        getHandler().postDelayed(r, delayMs);
    }

    /** 最多等 timeoutMs，线程已结束返回 true */
    public static boolean joinWithTimeout(Thread thread, long timeoutMs) {
        try {
            thread.join(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    public static String getThreadInfo() {
        Thread t = Thread.currentThread();
        return "@[name=" + t.getName() + ", id=" + t.getId() + "]";
    }
}
