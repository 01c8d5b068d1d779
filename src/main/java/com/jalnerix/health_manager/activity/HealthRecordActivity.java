/*
 * Shows a hub of health record sections for one person, identified by the personCode from the
 * launching intent. initData asks the presenter for that person. The presenter reports back
 * through showPersonInfo, which loads the avatar, and through setIMUserInfo, which stores the IM
 * user and display name. Each section tap opens a screen for that user: the guidance list, the
 * user info screen in record or health-data mode, or one of four risk reports given by a report
 * type and a title. Until setIMUserInfo has supplied a user, taps only show a toast.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.presenter.HealthRecordPresenter;
import com.jalnerix.health_manager.relation.HealthRecordRelationship;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class HealthRecordActivity extends BaseActivity<HealthRecordPresenter> implements HealthRecordRelationship.IHealthRecordV {

    @BindView(R.id.rl_health_guidance)
    RelativeLayout rlHealthGuidance;
    @BindView(R.id.rl_self_record)
    RelativeLayout rlSelfRecord;
    @BindView(R.id.rl_health_info)
    RelativeLayout rlHealthInfo;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.rl_xinnao)
    RelativeLayout rlXinnao;
    @BindView(R.id.rl_zhongliu)
    RelativeLayout rlZhongliu;
    @BindView(R.id.rl_guzhi)
    RelativeLayout rlGuzhi;
    @BindView(R.id.rl_manzufei)
    RelativeLayout rlManzufei;

    /**
     * Set only by setIMUserInfo and null until then, which onClick checks.
     */
    private NimUserInfo userInfo;
    /**
     * The friend alias or the IM name, passed on to the user info screens.
     */
    private String nimUserName;
    private String personCode;

    @BindView(R.id.tv_go1)
    ImageView tvGo1;
    @BindView(R.id.tv_go2)
    ImageView tvGo2;
    @BindView(R.id.tv_go3)
    ImageView tvGo3;

    /**
     * personCode is the only extra; the user and name are fetched from it through the presenter.
     */
    public static void startHealthRecordActivity(Context mContext, String personCode) {
        Intent intent = new Intent(mContext, HealthRecordActivity.class);
        intent.putExtra("personCode", personCode);
        mContext.startActivity(intent);
    }

    @Override
    protected HealthRecordPresenter loadPresenter() {
        return new HealthRecordPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record);

        ButterKnife.bind(this);

        initData();
        initView();

    }

    private void initView() {
        new DefaultTitleBar.Builder(this)
                .setTitle(nimUserName + "的健康档案")
                .setViewVisiable(R.id.underline, View.VISIBLE)
                .create();

        if (StatusBarUtils.setStatusBarFontIconDark(this, true))
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }


    private void initData() {
        personCode = getIntent().getStringExtra("personCode");
        // The presenter answers through showPersonInfo and setIMUserInfo.
        mPresenter.getPersonInfo(personCode);
    }


    @OnClick({R.id.rl_health_guidance, R.id.rl_self_record, R.id.rl_health_info, R.id.rl_xinnao, R.id.rl_zhongliu, R.id.rl_guzhi, R.id.rl_manzufei})
    public void onClick(View view) {
        if (userInfo == null){
            Toast.makeText(this,"未查询到用户信息",Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.rl_health_guidance:
                HealthGuidancesActivity.startHealthGuidancesActivity(this,userInfo);
                break;
            case R.id.rl_self_record:
                // The third argument picks what the user info screen shows: "record" here and
                // "healthData" in the next case.
                UserInfoActivity.startUserInfoActivity(this,userInfo,"record",nimUserName);
                break;
            case R.id.rl_health_info:
                UserInfoActivity.startUserInfoActivity(this,userInfo,"healthData",nimUserName);
                break;
            case R.id.rl_xinnao:
                // Each report screen gets a type key plus the title it displays.
                HealthReportActivity.startHealthReportActivity(this,userInfo,"cardiovascular","心脑血管风险报告");
                break;
            case R.id.rl_zhongliu:
                HealthReportActivity.startHealthReportActivity(this,userInfo,"tumour","肿瘤风险报告");
                break;
            case R.id.rl_guzhi:
                HealthReportActivity.startHealthReportActivity(this,userInfo,"osteoporosis","骨质疏松风险报告");
                break;
            case R.id.rl_manzufei:
                HealthReportActivity.startHealthReportActivity(this,userInfo,"copd","慢阻肺风险报告");
                break;
            default:
                break;
        }
    }

    @Override
    public void showPersonInfo(QureyPersonResult userInfo) {
        // The default head image shows while the avatar loads.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.app_default_head);
        // The image source is derived from the person's relation type alone.
        Glide.with(this).load(CommonUtil.getHeadImg(userInfo.getRelationType())).apply(requestOptions).into(ivUser);
    }

    @Override
    public void setIMUserInfo(NimUserInfo userInfo) {
        this.userInfo=userInfo;
       //优先使用IM好友备注名
        String alias = NIMClient.getService(FriendService.class).getFriendByAccount(userInfo.getAccount()).getAlias();
        // Uses the friend alias first; without one it uses the IM name, or an empty string when no
        // user is held.
        nimUserName = (TextUtils.isEmpty(alias)) ? (this.userInfo == null ? "" : this.userInfo.getName()) : alias;
    }
}
