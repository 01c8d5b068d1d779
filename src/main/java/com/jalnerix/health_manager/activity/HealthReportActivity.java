/*
 * Shows a health report page in the XWalkView inherited from UserInfoActivity, under a title bar
 * built in code. Once the page stops loading, it runs the page's JavaScript getReportDate() and
 * writes the answer into tvTime. startHealthReportActivity puts the user info, URL and title into
 * the intent under fixed keys. The back icon finishes the activity.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.util.UIUtils;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class HealthReportActivity extends UserInfoActivity implements View.OnClickListener {

    private TextView tvTime;

    @Override
    protected void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        // evaluateJavascript returns its result JSON-encoded, so a string arrives wrapped in
        // double quotes. A result that is absent or undefined arrives as the text null.
        mXWalkView.evaluateJavascript("getReportDate()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.e("TAG", "getReportDate()==" + value);
                if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                    // Drops the first and last characters, which are the JSON quotes. For example,
                    // "abc" with its quotes (length 5) becomes subSequence(1, 4), which is abc.
                    tvTime.setText(value.subSequence(1,value.length()-1));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_report;
    }

    @Override
    protected void initTitlebar() {
        LinearLayout llTitleBar = (LinearLayout) findViewById(R.id.back);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTitle = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        //头像
        headView = new ImageView(this);
        // A 40dp square avatar with 11dp left and 7dp right margins. It is appended after whatever
        // the layout already holds in the back container, and the new title text follows it.
        LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(this, 40),
                UIUtils.dip2px(this, 40));
        headLayoutParams.leftMargin = UIUtils.dip2px(this, 11);
        headLayoutParams.rightMargin = UIUtils.dip2px(this, 7);
        headView.setLayoutParams(headLayoutParams);
        llTitleBar.addView(headView);
        LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //title
        tvTitle = new TextView(this);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(Color.parseColor("#444444"));
         tvTitle.setLayoutParams(tvTitleParams);
        llTitleBar.addView(tvTitle);

        // The light status bar colour is applied only when dark icons could be set, so icons are
        // never left light on a light background.
        if (StatusBarUtils.setStatusBarFontIconDark(this,true)) {
            StatusBarUtils.setStatusBarColor(this, Color.parseColor("#D9E1FF"));
        }
        // onClick finishes whatever the view, so only the back icon is wired to this activity as
        // listener.
        ivBack.setOnClickListener(this);
    }



    /**
     * The keys "userInfo", "url" and "tvTitle" have to match the names the receiving activity
     * reads.
     */
    public static void startHealthReportActivity(Context context, NimUserInfo info,String url,String title) {
        Intent intent = new Intent(context,HealthReportActivity.class);
        intent.putExtra("userInfo",info);
        intent.putExtra("url",url);
        intent.putExtra("tvTitle",title);
        context.startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
