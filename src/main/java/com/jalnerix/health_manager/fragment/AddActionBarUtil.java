/*
 * Static helpers that wrap a page layout in a shared action-bar layout and find that bar's title,
 * back button and right menu in the resulting view tree.
 */
package com.jalnerix.health_manager.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

public class AddActionBarUtil {

    public static View addActionBar(@NonNull LayoutInflater inflater, int layoutId, @Nullable ViewGroup container) {
        // The bar is inflated without attaching, so the caller attaches the returned root; the
        // two-argument inflate below does attach the page layout inside ll_actionbar_container.
        View view = inflater.inflate(R.layout.app_base_actionbar, container, false);
        LinearLayout contentLayout = view.findViewById(R.id.ll_actionbar_container);
        inflater.inflate(layoutId, contentLayout);

        return view;
    }

    //查找 ActionBar 标题
    public static TextView findTitleView(View rootView) {
        return rootView.findViewById(R.id.tv_title);
    }

    //查找 ActionBar 返回按钮
    public static View findBackView(View rootView) {
        return rootView.findViewById(R.id.iv_back);
    }

    //ActionBar 不显示返回按钮
    public static void invisibleBackView(View rootView) {
        // GONE rather than INVISIBLE, so the back icon takes no space; throws if rootView has no
        // iv_back.
        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
    }

    //查找 ActionBar 右边菜单布局
    public static FrameLayout findRightMenu(View rootView) {
        return rootView.findViewById(R.id.fl_menu);
    }
}
