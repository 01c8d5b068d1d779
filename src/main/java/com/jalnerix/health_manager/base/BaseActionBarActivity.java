/*
 * Wraps every subclass layout in a shared action bar frame, whichever setContentView overload is
 * called. The subclass view fills the container below the bar, the title comes from
 * getActionBarTitle, and the back icon calls onBackPressed. The menu slot is only looked up in
 * setContentView(View), so addRightMenu must come after it.
 */
package com.jalnerix.health_manager.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

public abstract class BaseActionBarActivity<P extends BasePresenter> extends BaseSoftKeyBoardActivity<P> {

    private ViewGroup mFl_menu;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout params are dropped and replaced by
        // MATCH_PARENT in the overload below.
        View root = layoutInflater.inflate(layoutResID, null);
        setContentView(root);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.app_base_actionbar);
        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.ll_actionbar_container);
        rootContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv_title = (TextView) rootContainer.findViewById(R.id.tv_title);
        tv_title.setText(getActionBarTitle());
        rootContainer.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFl_menu = (ViewGroup) findViewById(R.id.fl_menu);
    }

    protected abstract CharSequence getActionBarTitle();

    public void addRightMenu(View v) {
        mFl_menu.addView(v);
    }

}
