/*
 * ViewGroup that places children left to right and wraps to a new line when the next child would
 * not fit. onMeasure and onLayout walk the children with the same wrapping rule, spacing and
 * margin sums, so the measured height matches the laid-out positions; changing one pass without
 * the other makes children overlap or get clipped. Children come from addView or setAdapter, and
 * GONE children take no space.
 */
package com.jalnerix.health_manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerix.health_manager.adapter.FlowlayoutAdapter;

/**
 * 流式布局：子 View 从左到右排列，一行放不下就换行。
 */
public class Flowlayout extends ViewGroup {

    // 子 View 之间的横向、纵向间距
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    public Flowlayout(Context context) {
        this(context, null);
    }

    public Flowlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Flowlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Both gaps are 8dp rounded to px; for example, density 3 gives 24.5 and so 24.
        mHorizontalSpacing = (int) (8 * density + 0.5f);
        mVerticalSpacing = (int) (8 * density + 0.5f);
    }

    /**
     * 追加适配器的全部 View，不清空已有的子 View。
     */
    public void setAdapter(FlowlayoutAdapter adapter) {
        // Calling this twice adds a second copy of every view, so removeAllViews must run first to
        // replace the content.
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child goes on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        // lineEmpty lets the first child of a line be placed even when it is wider than the limit,
        // so an oversized child gets a line of its own instead of leaving an empty line before it.
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full parent spec with no used width, so what is
            // already on the line does not shrink a child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // For example, with a limit of 300, spacing 24 and three 100px children, the line
            // grows to 100 and then 224; 224 + 24 + 100 = 348 exceeds 300, so the third child
            // wraps.
            if (!lineEmpty && lineWidth + mHorizontalSpacing + cw > maxLineWidth) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth);
                // Vertical spacing is added only between lines, never after the last line.
                height += lineHeight + mVerticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
                lineEmpty = true;
            }
            lineWidth += (lineEmpty ? 0 : mHorizontalSpacing) + cw;
            lineHeight = Math.max(lineHeight, ch);
            lineEmpty = false;
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;

        // resolveSize uses the exact size under EXACTLY and caps the result at the offered size
        // under AT_MOST.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width,
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is measured from this view's own left edge; it matches the limit used in
        // onMeasure when the measured width equals the offered width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (!lineEmpty && x + mHorizontalSpacing + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
                lineEmpty = true;
            }
            if (!lineEmpty) {
                x += mHorizontalSpacing;
            }
            // Margins shift the child inside its slot, and the slot width cw already includes
            // them.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
            lineEmpty = false;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params are produced for the XML, default and converted cases because both passes
        // cast to MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams(LayoutParams) before the casts above see them.
        return p instanceof MarginLayoutParams;
    }
}
