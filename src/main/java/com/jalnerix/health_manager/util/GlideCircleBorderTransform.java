/*
 * Glide bitmap transformation that circle-crops the image and then strokes a ring of the given
 * width and color on top. Glide caches transformed results, so equals, hashCode and
 * updateDiskCacheKey all include both border values, which keeps transforms with different borders
 * from sharing a cached bitmap.
 */
package com.jalnerix.health_manager.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形裁剪并加一圈边框
 */
public class GlideCircleBorderTransform extends BitmapTransformation {

    private static final String ID = "com.jalnerix.health_manager.util.GlideCircleBorderTransform";
    /**
     * Fixed byte form of ID, fed into every disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int mBorderWidth;
    private final int mBorderColor;

    /**
     * @param borderWidth 边框宽度（px）
     * @param borderColor 边框颜色
     */
    public GlideCircleBorderTransform(int borderWidth, int borderColor) {
        this.mBorderWidth = borderWidth;
        this.mBorderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop always runs; a border width of zero or less returns the plain circle.
        Bitmap result = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (mBorderWidth <= 0) {
            return result;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mBorderWidth);
        paint.setColor(mBorderColor);
        // 边框画在圆内侧，不被裁掉
        float radius = Math.min(result.getWidth(), result.getHeight()) / 2f - mBorderWidth / 2f;
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(result.getWidth() / 2f, result.getHeight() / 2f, radius, paint);
        // Detaches the bitmap from the canvas before the bitmap is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideCircleBorderTransform) {
            GlideCircleBorderTransform other = (GlideCircleBorderTransform) o;
            return mBorderWidth == other.mBorderWidth && mBorderColor == other.mBorderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines ID with both fields to stay consistent with equals, which compares only width
        // and color.
        return Util.hashCode(ID.hashCode(), Util.hashCode(mBorderWidth, Util.hashCode(mBorderColor)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes: the width and then the color, each written as a big-endian int.
        messageDigest.update(ByteBuffer.allocate(8).putInt(mBorderWidth).putInt(mBorderColor).array());
    }
}
