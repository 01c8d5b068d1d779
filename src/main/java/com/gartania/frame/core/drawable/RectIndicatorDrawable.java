/*
 * Fills its bounds with a solid, state-dependent color and, once an indicator is set, draws a
 * smaller rectangle of a second color centered along one edge. setIndicator stores the indicator
 * size, color list and gravity, then creates the indicator paint. Each draw clamps that size to
 * the current bounds and places the rectangle by gravity. onStateChange resolves both color lists
 * against the new state and reports whether either paint changed, and isStateful tells the
 * framework whether state updates are needed.
 */
package com.gartania.frame.core.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public class RectIndicatorDrawable extends Drawable {
    /**
     * TOP and BOTTOM center the indicator horizontally on that edge; LEFT and RIGHT center it
     * vertically.
     */
    public enum IndicatorGravity{
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    private final Paint mPaint;
    /**
     * Created lazily on the first indicator draw and reused by later draws.
     */
    private RectF mBoundsIndicator;
    private ColorStateList mBackground;
    /**
     * Requested indicator size in pixels; draw clamps a copy to the bounds and leaves these values
     * unchanged.
     */
    private int mIndicatorWidth, mIndicatorHeight;
    /**
     * Stays null until setIndicator runs; draw uses it to decide whether an indicator is drawn at
     * all.
     */
    private Paint mIndicatorPaint;
    private ColorStateList mIndicatorColor;
    private RectIndicatorDrawable.IndicatorGravity mIndicatorGravity;

    public RectIndicatorDrawable(@ColorInt int mBackgroundColor) {
        this(ColorStateList.valueOf(mBackgroundColor));
    }

    public RectIndicatorDrawable(ColorStateList mBackgroundColor) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        setBackground(mBackgroundColor);
    }

    private void setBackground(ColorStateList mBackgroundColor) {
        // A null list falls back to transparent, so onStateChange and isStateful can use
        // mBackground without null checks.
        mBackground = mBackgroundColor == null ? ColorStateList.valueOf(Color.TRANSPARENT) : mBackgroundColor;
        mPaint.setColor(mBackground.getColorForState(getState(), mBackground.getDefaultColor()));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds draw nothing, not even the background.
        if (bounds.isEmpty()) return;
        canvas.drawRect(bounds, mPaint);
        if (mIndicatorPaint != null) {
            if (mBoundsIndicator == null) mBoundsIndicator = new RectF();
            // Clamped for this draw only: these locals hide the fields, which keep the size that
            // was set, so the indicator grows back with the bounds.
            int mIndicatorWidth = Math.min(this.mIndicatorWidth, bounds.width());
            int mIndicatorHeight = Math.min(this.mIndicatorHeight, bounds.height());
            switch (mIndicatorGravity) {
                case TOP:
                    // Insetting both sides by half the leftover width centers it: bounds 100 wide
                    // with an indicator 40 wide give left + 30 and right - 30.
                    mBoundsIndicator.set(bounds.left + (bounds.width() - mIndicatorWidth) * 0.5f,
                            bounds.top,
                            bounds.right - (bounds.width() - mIndicatorWidth) * 0.5f,
                            bounds.top + mIndicatorHeight);
                    break;
                case BOTTOM:
                    mBoundsIndicator.set(bounds.left + (bounds.width() - mIndicatorWidth) * 0.5f,
                            bounds.bottom - mIndicatorHeight,
                            bounds.right - (bounds.width() - mIndicatorWidth) * 0.5f,
                            bounds.bottom);
                    break;
                case LEFT:
                    // Pinned to the left edge and centered vertically with the same half-leftover
                    // inset, applied to height.
                    mBoundsIndicator.set(bounds.left,
                            bounds.top + (bounds.height() - mIndicatorHeight) * 0.5f,
                            bounds.left + mIndicatorWidth,
                            bounds.bottom - (bounds.height() - mIndicatorHeight) * 0.5f);
                    break;
                case RIGHT:
                    mBoundsIndicator.set(bounds.right - mIndicatorWidth,
                            bounds.top + (bounds.height() - mIndicatorHeight) * 0.5f,
                            bounds.right,
                            bounds.bottom - (bounds.height() - mIndicatorHeight) * 0.5f);
                    break;
            }
            canvas.drawRect(mBoundsIndicator, mIndicatorPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the background paint takes the alpha; the indicator paint keeps its own.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    public void setIndicator(int indicatorWidth, int indicatorHeight, int indicatorColor) {
        // Shorthand for a single-color indicator on the bottom edge.
        setIndicator(indicatorWidth, indicatorHeight, ColorStateList.valueOf(indicatorColor), IndicatorGravity.BOTTOM);
    }

    public void setIndicator(int indicatorWidth, int indicatorHeight, int indicatorColor, RectIndicatorDrawable.IndicatorGravity indicatorGravity) {
        setIndicator(indicatorWidth, indicatorHeight, ColorStateList.valueOf(indicatorColor), indicatorGravity);
    }

    public void setIndicator(int indicatorWidth, int indicatorHeight, ColorStateList indicatorColor, RectIndicatorDrawable.IndicatorGravity indicatorGravity) {
        mIndicatorWidth = indicatorWidth;
        mIndicatorHeight = indicatorHeight;
        mIndicatorColor = indicatorColor;
        mIndicatorGravity = indicatorGravity;
        // Each call builds a new paint, replacing any earlier indicator.
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts with the current state's color. onStateChange follows later state changes.
        mIndicatorPaint.setColor(indicatorColor.getColorForState(getState(), indicatorColor.getDefaultColor()));
        invalidateSelf();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        int newColor = mBackground.getColorForState(state, mBackground.getDefaultColor());
        // Comparing with the paint's current color reports a change only when the visible color
        // actually differs.
        if (newColor != mPaint.getColor()) {
            changed = true;
            mPaint.setColor(newColor);
        }
        if(mIndicatorPaint != null && mIndicatorColor != null) {
            int indicatorColor = mIndicatorColor.getColorForState(state, mIndicatorColor.getDefaultColor());
            if (mIndicatorPaint.getColor() != indicatorColor) {
                changed = true;
                mIndicatorPaint.setColor(indicatorColor);
            }
        }
        // True asks the framework to redraw with the new colors.
        return changed;
    }

    @Override
    public boolean isStateful() {
        // Stateful when either color list varies by state, so both background and indicator
        // receive state changes.
        return (mBackground != null && mBackground.isStateful()) ||
                (mIndicatorColor != null && mIndicatorColor.isStateful()) ||
                super.isStateful();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors are.
        return PixelFormat.TRANSLUCENT;
    }
}
