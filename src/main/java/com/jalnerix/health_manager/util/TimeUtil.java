/*
 * Formats timestamps and durations as display strings.
 */
package com.jalnerix.health_manager.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class TimeUtil {

    /**
     * 毫秒时间戳转 "yyyy-MM-dd HH:mm"
     */
    public static String stampToDate(long millis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe; the
        // output uses the device's locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(millis));
    }

    /**
     * 秒数转 "mm:ss"，满一小时为 "HH:mm:ss"。例如 75 -> "01:15"，3675 -> "01:01:15"。
     */
    public static String secToTime(int seconds) {
        // Zero and negative inputs both give "00:00".
        if (seconds <= 0) {
            return "00:00";
        }
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            // Hours are not capped; for example, 360000 gives "100:00:00".
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
