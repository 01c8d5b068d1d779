/*
 * Converts dp to pixels and reads the screen width, both from the Context's current display
 * metrics, so results follow the device density and the current orientation.
 */
package com.gartania.frame.core.utils;

import android.content.Context;

/**
 * Dimension helpers based on the current display metrics.
 */
public class DimenUtils {

    /**
     * Converts dp to px, rounded: 44dp at density 3 gives 132.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
