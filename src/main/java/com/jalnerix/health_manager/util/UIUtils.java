/*
 * Screen adaptation helpers that rewrite display metrics and convert dp to px using the current
 * density.
 */
package com.jalnerix.health_manager.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕适配工具
 */
public class UIUtils {

    /**
     * 按设计稿宽度修改 density，使屏幕宽度正好是 designWidthDp 个 dp。
     * scaledDensity 与 density 保持原来的比例（跟随系统字体缩放）。
     */
    public static void setCustomDensity(Activity activity, Application application, int designWidthDp) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // Captures the user's font scale before density is overwritten.
        float fontScale = appMetrics.scaledDensity / appMetrics.density;

        // For example, widthPixels 1080 and designWidthDp 360 give density 3.0 and densityDpi 480,
        // and with a font scale of 1.15 they give scaledDensity 3.45.
        float targetDensity = (float) appMetrics.widthPixels / designWidthDp;
        float targetScaledDensity = targetDensity * fontScale;
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appMetrics.density = targetDensity;
        appMetrics.scaledDensity = targetScaledDensity;
        appMetrics.densityDpi = targetDensityDpi;

        // The activity's metrics are changed as well, because they are read separately from the
        // application's.
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = targetDensity;
        activityMetrics.scaledDensity = targetScaledDensity;
        activityMetrics.densityDpi = targetDensityDpi;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values; for example, 10dp at density 2.625
        // gives 26.75 and so 26.
        return (int) (dpValue * density + 0.5f);
    }
}
