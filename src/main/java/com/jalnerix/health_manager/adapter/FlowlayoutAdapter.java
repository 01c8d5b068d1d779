/*
 * Abstract data source for a flow layout: a count of items and one child view per position.
 */
package com.jalnerix.health_manager.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Flowlayout 的数据源，每个位置给出一个子 View。
 */
public abstract class FlowlayoutAdapter {

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);
}
