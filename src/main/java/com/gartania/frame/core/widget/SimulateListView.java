/*
 * Lays out all rows of a ListAdapter as children of a vertical LinearLayout and forwards row
 * clicks and long clicks to optional item listeners. setAdapter moves the single DataSetObserver
 * from the old adapter to the new one. Any change notice from the adapter runs refreshViews, which
 * discards every child and asks the adapter for fresh views. Click handlers capture each row's
 * position when the row is built, and they look up the listener and the item id only when the
 * click happens.
 */
package com.gartania.frame.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every row of a ListAdapter as a child, without scrolling or
 * recycling. Rows are rebuilt whenever the adapter notifies a change.
 */
public class SimulateListView extends LinearLayout {

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Both change and invalidate notices lead to a full rebuild, because the layout keeps no
     * per-row state that could be updated in place.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }
    };

    public SimulateListView(Context context) {
        this(context, null);
    }

    public SimulateListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimulateListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first stops it from rebuilding this layout after it has
        // been replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // The rebuild runs even for a null adapter, which leaves the layout empty.
        refreshViews();
    }

    /**
     * Listeners are read at click time, so they may be set after the adapter.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    private void refreshViews() {
        // All children are removed first, so a rebuild never mixes rows from the previous data
        // with the new ones.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // Every row is inflated and kept, so the cost of each rebuild grows with the adapter's
        // count.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // The final copy of the index lets the click handlers report the row's position at
            // build time; positions stay current only while the adapter notifies its changes.
            final int position = i;
            // Passing null as convertView makes the adapter create a new view every time, because
            // removed children are never reused.
            View child = mAdapter.getView(position, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The item id is read from the current adapter at click time, not when the
                        // row was built.
                        mOnItemClickListener.onItemClick(SimulateListView.this, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(SimulateListView.this, v, position, mAdapter.getItemId(position));
                        // True is returned only when a listener handled the long press; otherwise
                        // false leaves the press unconsumed.
                        return true;
                    }
                    return false;
                }
            });
            addView(child);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SimulateListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(SimulateListView parent, View view, int position, long id);
    }
}
