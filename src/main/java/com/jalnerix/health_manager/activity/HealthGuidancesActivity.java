/*
 * Shows one IM contact's health guidance entries in a RecyclerView, fetched by account id through
 * the presenter, and opens the content screen for a chosen entry or for a new one. An id of -1
 * marks a draft: its row is labelled as a draft, and opening it passes the stored content JSON in
 * DRAFT_IN state, while other rows open in HISTORY state. The presenter answers through update,
 * which refills primaryResults, the list that both the adapter and the click handler read. The
 * list is fetched in onCreate and again in onRestart, so coming back to this screen shows current
 * entries.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.BaseAdapter;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.presenter.HealthGuidancesPresenter;
import com.jalnerix.health_manager.relation.HealthGuidancesRelationship;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceListResult;
import com.jalnerix.health_manager.util.HealthGuidanceState;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.util.TimeUtil;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康指导历史和草稿列表
 */
public class HealthGuidancesActivity extends BaseActivity<HealthGuidancesPresenter> implements View.OnClickListener, HealthGuidancesRelationship.IHealthGuidancesV {

    private RecyclerView rcGuidance;
    private RelativeLayout rlCreate;
    /**
     * Rows handed to the adapter; item clicks index into this list by position, so it must match
     * what is displayed.
     */
    private List<SelectGuidanceListResult> primaryResults;
    private MyAdapter adapter;
    private Button btnAdd;
    /**
     * The friend alias when one is set, otherwise the IM profile name; used in the title and in
     * the empty-state text.
     */
    private String nimUserName;
    private TextView tvTip;
    private NimUserInfo nimUserInfo;
    /**
     * Stays null when the intent carries no user, and is then passed as-is to the presenter.
     */
    private String accountId;
    private Button btnCreate;

    public static void startHealthGuidancesActivity(Context context, NimUserInfo nimUserInfo) {
        Intent intent = new Intent(context, HealthGuidancesActivity.class);
        intent.putExtra("nimUserInfo", nimUserInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_guidances);

        rcGuidance = findViewById(R.id.rc_guidances);
        btnAdd = findViewById(R.id.btn_add);
        btnCreate = findViewById(R.id.btn_create);
        rlCreate = findViewById(R.id.rl_no_health_guidance);
        tvTip = findViewById(R.id.tv_tip);

        nimUserInfo = (NimUserInfo) getIntent().getSerializableExtra("nimUserInfo");
        if (nimUserInfo != null) {
            accountId = nimUserInfo.getAccount();
            // Prefers the alias the current user gave this friend over the contact's own name.
            String alias = NIMClient.getService(FriendService.class).getFriendByAccount(accountId).getAlias();
            nimUserName = TextUtils.isEmpty(alias) ? nimUserInfo.getName() : alias;
        }

        primaryResults = new ArrayList<>();

        // initView runs before the fetch so the adapter exists by the time update delivers
        // results.
        initView();
        mPresenter.getListDatas(accountId);

    }

    @Override
    protected HealthGuidancesPresenter loadPresenter() {
        return new HealthGuidancesPresenter();
    }

    private void initView() {
        new DefaultTitleBar.Builder(this)
                .setTitle(nimUserName + "的健康指导")
                .setViewVisiable(R.id.underline, View.VISIBLE)
                .create();

        if (StatusBarUtils.setStatusBarFontIconDark(this, true))
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);


        tvTip.setText(nimUserName + "还未有健康指导" + "\n" + "快去创建一份健康指导吧~");

        // The adapter starts with no data, and update fills it through refresh.
        adapter = new MyAdapter(this, null, R.layout.item_health_guidances);
        rcGuidance.setAdapter(adapter);
        rcGuidance.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes primaryResults, which holds the same rows the adapter shows.
                SelectGuidanceListResult selectGuidanceListResult = primaryResults.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("nimUserInfo", nimUserInfo);
                bundle.putLong("guidanceTime", selectGuidanceListResult.getGuidanceTime());
                // Drafts carry id -1 and also pass their content as JSON, while saved entries are
                // passed only by id.
                bundle.putInt("id", selectGuidanceListResult.getId());

                //草稿
                if (selectGuidanceListResult.getId() == -1) {
                    bundle.putString("contentJson", selectGuidanceListResult.getContentJson());
                    bundle.putSerializable("state", HealthGuidanceState.DRAFT_IN);
                } else {
                    bundle.putSerializable("state", HealthGuidanceState.HISTORY);
                }

                HealthGuidanceContentActivity.startHealthGuidanceContentActivity(HealthGuidancesActivity.this, bundle);
            }
        });

        btnAdd.setOnClickListener(this);
        btnCreate.setOnClickListener(this);

    }

    /**
     * Shared by the add button and the empty-state create button. Both start a new guidance
     * stamped with the current time and the draft id -1.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("nimUserInfo", nimUserInfo);
        bundle.putLong("guidanceTime", System.currentTimeMillis());
        bundle.putInt("id", -1);
        bundle.putSerializable("state", HealthGuidanceState.NEW);
        HealthGuidanceContentActivity.startHealthGuidanceContentActivity(this, bundle);
    }

    @Override
    public void update(List<SelectGuidanceListResult> result) {
        // The contents are replaced in place, so the field keeps pointing at the one list the
        // click handler reads.
        primaryResults.clear();
        primaryResults.addAll(result);
        adapter.refresh(primaryResults);
        // An empty result hides the add button and shows the create panel, and a non-empty result
        // does the reverse.
        if (primaryResults == null || primaryResults.size() == 0) {
            btnAdd.setVisibility(View.GONE);
            rlCreate.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
            rlCreate.setVisibility(View.GONE);
        }
    }

    class MyAdapter extends BaseAdapter<SelectGuidanceListResult> {

        public MyAdapter(Context mContext, List<SelectGuidanceListResult> mDatas, int mLayoutId) {
            super(mContext, mDatas, mLayoutId);
        }

        @Override
        public void convert(BaseAdapter.ViewHolder holder, List<SelectGuidanceListResult> datas, int position) {
            SelectGuidanceListResult guidanceListResult = datas.get(position);
            String time = TimeUtil.stampToDate(guidanceListResult.getGuidanceTime());
            holder.setText(R.id.tv_time, time);
            TextView tvGo = holder.getView(R.id.tv_go);

            //草稿
            if (guidanceListResult.getId() == -1) {
                // Both branches set the drawable and the text, so a reused row never keeps the
                // other kind's look.
                tvGo.setCompoundDrawables(null, null, null, null);
                tvGo.setText("草稿");
            } else {
                Drawable drawable = HealthGuidancesActivity.this.getResources().getDrawable(R.drawable.arrow_left_gray);
                // setCompoundDrawables uses the drawable's bounds as they are, so they are set to
                // its minimum size first or the arrow would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvGo.setCompoundDrawables(null, null, drawable, null);
                tvGo.setText("");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads each time this screen comes back, picking up entries created or drafted in the
        // meantime.
        mPresenter.getListDatas(accountId);
    }


}
