/*
 * Opens a web page in an XWalkView for one user, with a title bar that shows a back button, a
 * caller-given title and an avatar chosen by the user's relation type. The static starter packs
 * the user, the page name and the title into the Intent, and onCreate reads them back under the
 * same keys. The page address is built from Http.BASE_URL, the page name and the user's account.
 * initTitlebar must run before the title and avatar are set, because it assigns tvTitle and
 * headView. Subclasses can swap the layout and react when a page finishes loading.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.bean.NimUserInfoExtension;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.util.CommonUtil;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 用网页展示一个人的档案或健康数据，标题栏显示头像和名字。
 * 页面由 "url" 指定，如 record、healthData。
 */
public class UserInfoActivity extends BaseActivity {

    protected XWalkView mXWalkView;
    protected TextView tvTitle;
    protected TextView rightText;
    protected ImageView headView;

    /**
     * The extra keys used here must match the ones onCreate reads. type becomes the path segment
     * after page/, and name becomes the title text.
     */
    public static void startUserInfoActivity(Context context, NimUserInfo userInfo, String type, String name) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("url", type);
        intent.putExtra("tvTitle", name);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mXWalkView = (XWalkView) findViewById(R.id.xwalk_view);
        // initTitlebar runs before the title is set below, because it fills tvTitle and headView.
        initTitlebar();

        Intent intent = getIntent();
        NimUserInfo userInfo = (NimUserInfo) intent.getSerializableExtra("userInfo");
        tvTitle.setText(intent.getStringExtra("tvTitle"));

        // 头像按关系类型取，没有扩展信息用默认头像
        int headRes = R.drawable.conversion_head_default;
        // Gson returns null for a null extension string, which keeps the default avatar.
        NimUserInfoExtension extension = new Gson().fromJson(userInfo.getExtension(), NimUserInfoExtension.class);
        if (extension != null) {
            headRes = CommonUtil.getHeadImg(extension.getRelationType());
        }
        Glide.with(this).load(headRes).apply(CommonUtil.getGlideOptions(this)).into(headView);

        // The UI client runs the library's default handling first and then passes load completion
        // to the overridable hook.
        mXWalkView.setUIClient(new XWalkUIClient(mXWalkView) {
            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
                UserInfoActivity.this.onPageLoadStopped(view, url, status);
            }
        });
        // Example: url extra "record" and account "a1" load BASE_URL followed by
        // "page/record?personCode=a1".
        mXWalkView.loadUrl(Http.BASE_URL + "page/" + intent.getStringExtra("url")
                + "?personCode=" + userInfo.getAccount());
    }

    /**
     * 页面加载结束，子类按需处理。
     */
    protected void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
    }

    /**
     * A subclass may return another layout, but it must still contain xwalk_view, title, iv_head
     * and iv_back, because onCreate and initTitlebar look them up.
     */
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    protected void initTitlebar() {
        tvTitle = (TextView) findViewById(R.id.title);
        headView = (ImageView) findViewById(R.id.iv_head);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
