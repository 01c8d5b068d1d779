/*
 * Draws the 27 index labels (A to Z, then #) in equal-height cells down the view and turns a
 * finger's vertical position into one of them. onTouchEvent maps the touch to a cell, stores it in
 * mIndex and redraws so that onDraw highlights that cell. It tells the listener only when the cell
 * changes. Lifting or cancelling clears the highlight and fires no callback.
 */
package com.jalnerix.health_manager.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：A-Z 和 #，手指按下或滑动到某个字母时回调。
 */
public class IndexView extends View {

    private static final String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 当前选中的下标，-1 表示没有
    private int mIndex = -1;
    private OnIndexChangeListener mListener;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 scaled pixels, so it follows the user's font-size setting as well as
        // the screen density.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every label gets an equal slice of the height: a 540 px view gives 20 px per cell.
        float cellHeight = (float) getHeight() / WORDS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < WORDS.length; i++) {
            // The colour is set for every label because the one shared paint keeps whatever colour
            // the previous label used.
            mPaint.setColor(i == mIndex ? Color.parseColor("#848AEC") : Color.parseColor("#666666"));
            // 文字在格子里垂直居中
            float baseline = cellHeight * i + cellHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(WORDS[i], x, baseline, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a zero height the division below has no meaning, so the touch is consumed
                // without picking a label.
                if (getHeight() <= 0) {
                    return true;
                }
                // Proportional mapping: with a height of 540 and y = 100, 100/540*27 = 5, the
                // sixth label. The clamp keeps drags above the top at 0 and drags past the bottom
                // (27) at 26, the last label.
                int index = (int) (event.getY() / getHeight() * WORDS.length);
                index = Math.max(0, Math.min(WORDS.length - 1, index));
                // 只在字母变化时回调
                if (index != mIndex) {
                    mIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onIndexChange(WORDS[index]);
                    }
                }
                // Returning true on ACTION_DOWN is what makes the view receive the MOVE events
                // that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Going back to -1 means the next press on the same label differs from mIndex, so
                // the listener fires again.
                mIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnIndexChangeListener {
        void onIndexChange(String word);
    }
}
