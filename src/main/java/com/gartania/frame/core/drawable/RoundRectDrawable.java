/*
 * Draws a filled rectangle, rounded or square, with an optional stroke border, taking colors from
 * ColorStateLists resolved against the drawable state. A radius of -1 means half the height,
 * giving pill ends; 0 means square corners; any other value is capped at half the height. Every
 * draw recomputes float bounds inset by half the stroke width, so the border stays inside the
 * bounds. onStateChange resolves the fill and stroke colors again and reports whether either
 * changed; isStateful says whether those lists depend on state.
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
import android.support.annotation.Nullable;

public class RoundRectDrawable extends Drawable {

    /**
     * Fill paint; alpha and color filter apply to it only.
     */
    private final Paint mPaint;
    /**
     * Recomputed from the bounds on every draw by ensureValidRect; onBoundsChange and setRadius
     * also write it, but draw overwrites it.
     */
    private final RectF mBoundsF;
    private ColorStateList mBackground;
    private Paint mStrokePaint;
    private ColorStateList mStrokeColors;
    /**
     * -1 means half the height, 0 means square corners, and other values are capped at half the
     * height.
     */
    private float mRadius;

    public RoundRectDrawable(@ColorInt int mBackgroundColor) {
        // Without a radius, it defaults to -1, the pill shape.
        this(ColorStateList.valueOf(mBackgroundColor), -1);
    }

    public RoundRectDrawable(@ColorInt int mBackgroundColor, float mRadius) {
        this(ColorStateList.valueOf(mBackgroundColor), mRadius);
    }

    public RoundRectDrawable(ColorStateList mBackgroundColor) {
        this(mBackgroundColor, -1);
    }

    public RoundRectDrawable(ColorStateList mBackgroundColor, float mRadius) {
        this.mRadius = mRadius;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        setBackground(mBackgroundColor);

        mBoundsF = new RectF();
    }

    private void setBackground(ColorStateList mBackgroundColor) {
        this.mBackground = mBackgroundColor == null ? ColorStateList.valueOf(Color.TRANSPARENT)
                : mBackgroundColor;
        mPaint.setColor(mBackground.getColorForState(getState(), mBackground.getDefaultColor()));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn when the inset bounds have no area.
        if (!ensureValidRect()) {
            return;
        }
        // A border is drawn only for a positive width, so setStroke with width 0 keeps the paint
        // but draws no border.
        final boolean hasBorder = mStrokePaint != null &&
                mStrokePaint.getStrokeWidth() > 0;
        if (mRadius != 0) {
            // Example: with height 40, a radius of -1 gives 20, 30 is capped to 20, and 8 stays 8.
            final float radius = Math.min(mRadius == -1 ? mBoundsF.height() * 0.5f : mRadius,
                    mBoundsF.height() * 0.5f);
            canvas.drawRoundRect(mBoundsF, radius, radius, mPaint);
            if (hasBorder) {
                canvas.drawRoundRect(mBoundsF, radius, radius, mStrokePaint);
            }
        } else {
            // The square path skips a fully transparent fill; the rounded path always draws it.
            if(mPaint.getColor() != Color.TRANSPARENT) {
                canvas.drawRect(mBoundsF, mPaint);
            }
            if (hasBorder) {
                canvas.drawRect(mBoundsF, mStrokePaint);
            }
        }
    }

    private boolean ensureValidRect() {
        final Rect bounds = getBounds();
        // A stroke is centered on its path, so a 4 px stroke insets each side by 2 and the whole
        // border falls within the bounds.
        final float padding = mStrokePaint != null ?
                mStrokePaint.getStrokeWidth() * 0.5f : 0;

        mBoundsF.set(bounds.left + padding, bounds.top + padding,
                bounds.right - padding, bounds.bottom - padding);
        // False when the inset leaves no area, for example 3 px bounds with a 4 px stroke.
        return !mBoundsF.isEmpty();
    }

    private void updateBounds(Rect bounds) {
        // Null means the current bounds, which is what setRadius passes.
        if (bounds == null) {
            bounds = getBounds();
        }
        mBoundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    void setRadius(float radius) {
        // Passing the same radius skips the invalidate.
        if (radius == mRadius) {
            return;
        }
        mRadius = radius;
        updateBounds(null);
        invalidateSelf();
    }



    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    public float getRadius() {
        return mRadius;
    }

    /**
     * This method sets the solid color of the shape.
     *
     * @param mBackgroundColor The solid color of the shape.
     */
    public void setColor(@Nullable ColorStateList mBackgroundColor) {
        setBackground(mBackgroundColor);
        invalidateSelf();
    }

    /**
     * This method sets the width and the color of the border of the shape.
     *
     * @param width          The border width in pixels
     * @param strokeColors The color of the border
     */
    public void setStroke(int width, ColorStateList strokeColors) {
        mStrokeColors = strokeColors;
        // A null list gives a transparent stroke and also leaves mStrokeColors null, so later
        // state changes leave the stroke color alone.
        setStrokeInternal(width,
                strokeColors == null ? Color.TRANSPARENT : strokeColors
                        .getColorForState(getState(), mStrokeColors.getDefaultColor()));
    }

    /**
     * This method sets the width and the color of the border of the shape.
     *
     * @param width          The border width in pixels
     * @param strokeColor The color of the border
     */
    public void setStroke(int width, @ColorInt int strokeColor) {
        // Wrapped in a single-color list so onStateChange and isStateful treat both overloads
        // alike.
        mStrokeColors = ColorStateList.valueOf(strokeColor);
        setStrokeInternal(width, strokeColor);
    }

    private void setStrokeInternal(int width, int strokeColor) {
        // Created on the first setStroke and reused after that; it is never removed.
        if (mStrokePaint == null) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }
        mStrokePaint.setStrokeWidth(width);
        mStrokePaint.setColor(strokeColor);
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return mBackground;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        // Compared with the paint's color so only a visible difference counts as a change.
        final int newColor = mBackground.getColorForState(state, mBackground.getDefaultColor());
        if (newColor != mPaint.getColor()) {
            changed = true;
            mPaint.setColor(newColor);
        }
        if (mStrokePaint != null && mStrokeColors != null) {
            final int newStrokeColor =
                    mStrokeColors.getColorForState(state, mStrokeColors.getDefaultColor());
            if (mStrokePaint.getColor() != newStrokeColor) {
                changed = true;
                mStrokePaint.setColor(newStrokeColor);
            }
        }
        // True asks the framework to redraw.
        return changed;
    }

    @Override
    public boolean isStateful() {
        return (mBackground != null && mBackground.isStateful()) ||
                (mStrokeColors != null && mStrokeColors.isStateful()) ||
                super.isStateful();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
