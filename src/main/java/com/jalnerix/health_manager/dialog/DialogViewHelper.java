/*
 * Wraps one dialog content view, either inflated from a layout id or passed in, and finds child
 * views by id through a per-id cache of weak references, so setText, setImageView and
 * setOnClickListener share one lookup path.
 */
package com.jalnerix.health_manager.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * view 操作辅助类
 */
class DialogViewHelper {

    private View mContentView;
    /**
     * Keyed by view id; the weak references mean this cache does not itself keep views alive.
     */
    private SparseArray<WeakReference<View>> views;
    private final Context mContext;

    public DialogViewHelper(Context context, int layoutResId) {
        this.views = new SparseArray<>();
        this.mContext = context;
        mContentView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public DialogViewHelper(Context context, View contentView) {
        this.views = new SparseArray<>();
        this.mContext = context;

        this.mContentView = contentView;
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        // Throws NullPointerException when the id is not found, unlike setText and setImageView,
        // which skip a null view.
        getViewById(viewId).setOnClickListener(onClickListener);
    }

    /**
     * 查找view  并对向产生弱引用
     */
    <T extends View> T getViewById(int viewId) {

        WeakReference<View> viewWeakReference = views.get(viewId);
        View view;
        // Once an id is cached it is never searched again, so a cleared reference, or a null
        // stored when findViewById found nothing, yields null.
        if (viewWeakReference != null) {

            view = viewWeakReference.get();

        } else {
            view = mContentView.findViewById(viewId);
            views.put(viewId, new WeakReference<>(view));
        }
        return (T) view;

    }

    /**
     * 设置文本
     */
    public void setText(int viewId, String text) {
        TextView textView = getViewById(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    public void setImageView(int viewId, int resId) {
        ImageView viewById = getViewById(viewId);
        if (viewById != null) {
            viewById.setImageResource(resId);
        }
    }
}
