/*
 * A RecyclerView subclass with no added behaviour. Each constructor forwards the same arguments to
 * the superclass, so layouts can use it and it lays out, scrolls and recycles exactly like
 * RecyclerView.
 */
package com.jalnerix.health_manager.widget.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 客户列表使用的 RecyclerView。
 */
public class RefreshRecycleView extends RecyclerView {

    public RefreshRecycleView(Context context) {
        super(context);
    }

    public RefreshRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
