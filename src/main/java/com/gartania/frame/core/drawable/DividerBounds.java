/*
 * Contract for computing a divider's rectangle from a span, two offsets, available width and
 * height.
 */
package com.gartania.frame.core.drawable;

import android.graphics.Rect;

public interface DividerBounds {
    /**
     * 确定divider的范围
     */
    Rect getBounds(Rect span, int startOffset, int endOffset, int availWidth, int height);
}
