/*
 * A RecyclerView item decoration that reserves space after each child and draws a drawable into
 * it. In vertical mode that drawable is a line under each item; in any other mode it is a short
 * mark centered vertically between items. Paddings and width come from the
 * RecycleViewDividerPadding styled attributes of the context's theme. The drawable defaults to a
 * library shape and can be replaced. getItemOffsets reserves the gap and onDraw paints into the
 * same gap, so the two must stay consistent.
 */
package com.gartania.frame.core.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartania.frame.core.R;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic height sets the vertical gap and the height of the horizontal mark, so a
     * replacement should report one.
     */
    private Drawable drawable;

    private int mDividerPaddingLeft;
    private int mDividerPaddingRight;
    private int mDividerWidth;

    /**
     * Only LinearLayoutManager.VERTICAL is tested; any other value takes the horizontal path.
     */
    private int mOrientation;

    public RecycleViewDivider(Context context) {
        this(context, LinearLayoutManager.VERTICAL);
    }

    public RecycleViewDivider(Context context, int orientation) {
        this.mOrientation = orientation;

        drawable = context.getResources().getDrawable(R.drawable.core_shape_line);

        // Reads from the context's theme, defaulting each dimension to 0; the array is recycled
        // once all three are read.
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.RecycleViewDividerPadding);
        this.mDividerPaddingLeft = typedArray.getDimensionPixelOffset(R.styleable.RecycleViewDividerPadding_RecycleViewDividerPaddingLeft, 0);
        this.mDividerPaddingRight = typedArray.getDimensionPixelOffset(R.styleable.RecycleViewDividerPadding_RecycleViewDividerPaddingRight, 0);
        this.mDividerWidth = typedArray.getDimensionPixelOffset(R.styleable.RecycleViewDividerPadding_RecycleViewDividerWidth, 0);
        typedArray.recycle();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last included, gets a bottom gap of the drawable's intrinsic height.
            outRect.set(0, 0, 0, drawable.getIntrinsicHeight());
        } else {
            // Right gap holds the divider width plus both side paddings.
            outRect.set(0, 0, mDividerWidth + mDividerPaddingLeft + mDividerPaddingRight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // 绘制分割线
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Holds the full measured height; it is halved below to center the mark.
        int middleY = parent.getMeasuredHeight();
        int childCount = parent.getChildCount();
        if (childCount <= 1) return;//至少2项才有分割线
        for (int i = 0; i < childCount - 1; i++) {//只绘制item之间
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Starts after the child's right margin, at the start of the gap getItemOffsets
            // reserved.
            final int left = view.getRight() + params.rightMargin;
            final int right = left + mDividerPaddingLeft + mDividerWidth;
            // Example: parent height 100 and intrinsic height 2 give top 49 and bottom 51; the
            // right padding stays empty after the mark.
            drawable.setBounds(left + mDividerPaddingLeft, middleY / 2 - drawable.getIntrinsicHeight() / 2, right, middleY / 2 + drawable.getIntrinsicHeight() / 2);
            drawable.draw(c);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        // The line spans the parent's content width, then is inset by the divider paddings.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Unlike the horizontal case, every visible child gets a line, matching the offset given
        // to each item.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int top = view.getBottom() + params.bottomMargin;
            final int bottom = top + drawable.getIntrinsicHeight();
            drawable.setBounds(left + mDividerPaddingLeft, top, right - mDividerPaddingRight, bottom);
            drawable.draw(c);
        }
    }
}
