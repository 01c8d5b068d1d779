/*
 * Builds a title bar and splices it into an activity's window. Builder collects a title and
 * per-view visibility; create inflates the bar, moves the existing content view under it inside a
 * new vertical LinearLayout and wires the back button. The returned object only gives access to
 * views inside the bar. create must run after setContentView, or there is no content view to move.
 */
package com.jalnerix.health_manager.widget;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

/**
 * 通用标题栏：返回、标题、右侧文字和下划线，插在 Activity 当前内容的上方。
 */
public class DefaultTitleBar {

    private final View mBarView;

    private DefaultTitleBar(View barView) {
        mBarView = barView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment; an unknown id gives null.
        return (V) mBarView.findViewById(id);
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        /**
         * Maps a view id to a visibility; setting the same id again keeps only the last value.
         */
        private final SparseIntArray mVisibilities = new SparseIntArray();

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setViewVisiable(int id, int visibility) {
            mVisibilities.put(id, visibility);
            return this;
        }

        public DefaultTitleBar create() {
            // create is not idempotent: a second call nests another bar around the first.
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            LinearLayout root = new LinearLayout(mActivity);
            root.setOrientation(LinearLayout.VERTICAL);
            View bar = LayoutInflater.from(mActivity).inflate(R.layout.default_title_bar, root, false);
            root.addView(bar);

            // 原内容放到标题栏下面，占满剩余空间
            View child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (child != null) {
                content.removeView(child);
                root.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            // The new root takes the removed child's place and fills the content frame.
            content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            if (mTitle != null) {
                ((TextView) bar.findViewById(R.id.title)).setText(mTitle);
            }
            for (int i = 0; i < mVisibilities.size(); i++) {
                // Ids not found in the bar are skipped silently.
                View v = bar.findViewById(mVisibilities.keyAt(i));
                if (v != null) {
                    v.setVisibility(mVisibilities.valueAt(i));
                }
            }
            // 走 finish()，有些页面会先询问再关闭
            bar.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
            return new DefaultTitleBar(bar);
        }
    }
}
