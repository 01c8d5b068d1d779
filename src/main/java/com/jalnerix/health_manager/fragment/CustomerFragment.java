/*
 * Shows the patient list: a RecyclerView of NIM user infos, an alphabet index that scrolls to the
 * first entry with a chosen initial, and a search button in the action bar. The presenter starts a
 * query and an observer once, and results arrive through updateCustomers, which refills datas and
 * the adapter. The view is built once and kept in mView, so later onCreateView calls only rebind
 * ButterKnife, and observation stops in onDestroy rather than onDestroyView, spanning view
 * rebuilds.
 */
package com.jalnerix.health_manager.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.activity.CustomerRecordActivity;
import com.jalnerix.health_manager.activity.CustomerSearchActivity;
import com.jalnerix.health_manager.adapter.BaseAdapter;
import com.jalnerix.health_manager.adapter.CustomerAdapter;
import com.jalnerix.health_manager.base.BaseFragment;
import com.jalnerix.health_manager.presenter.CustomerPresenter;
import com.jalnerix.health_manager.relation.CustomerRelationship;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.util.UIUtils;
import com.jalnerix.health_manager.widget.IndexView;
import com.jalnerix.health_manager.widget.recycleview.RefreshRecycleView;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.gartania.frame.core.utils.DimenUtils;
import com.gartania.frame.core.utils.ListUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomerFragment extends BaseFragment<CustomerPresenter> implements CustomerRelationship.ICustomerV<List<NimUserInfo>> {
    @BindView(R.id.tv_pinyin)
    TextView tvPinyin;
    @BindView(R.id.iv_words)
    IndexView ivWords;
    @BindView(R.id.rr_consumer)
    RefreshRecycleView rrConsumer;
    Unbinder unbinder;

    private CustomerAdapter customerAdapter;
    private RelativeLayout blank;
    private RelativeLayout rlRoot;
    /**
     * Mirrors the last list given to updateCustomers; item clicks and index scrolling use adapter
     * positions directly on it, so it must keep the adapter's order.
     */
    private List<NimUserInfo> datas;
    private View mView;


    @Override
    protected CustomerPresenter loadPresenter() {
        return new CustomerPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 视图只创建一次，之后重新绑定已有视图
        if (mView == null) {
            mView = AddActionBarUtil.addActionBar(inflater, R.layout.app_fragment_customer, container);
            unbinder = ButterKnife.bind(this, mView);
            initView(mView);
        } else {
            // Rebinding is needed because onDestroyView unbinds, which nulls the bound view
            // fields.
            unbinder = ButterKnife.bind(this, mView);
        }
        return mView;
    }

    private void initView(View view) {
        AddActionBarUtil.invisibleBackView(view);
        AddActionBarUtil.findTitleView(view).setText("患者管理");
        datas = new ArrayList<>();
        rlRoot = view.findViewById(R.id.rl_root);

        // A status-bar-high spacer in the primary color goes in at index 0, above the page layout
        // inflated into this container, so the content starts below the status bar.
        LinearLayout centerLayout = view.findViewById(R.id.ll_actionbar_container);
        View estab = new View(mActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusHeight(mActivity));
        estab.setLayoutParams(params);
        estab.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        centerLayout.addView(estab, 0);

        ImageView searchImageView = new ImageView(mActivity);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerSearchActivity.startCustomerSearchActivity(mActivity);
            }
        });
        searchImageView.setImageResource(R.drawable.customer_search_white);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DimenUtils.dip2px(mActivity, 24),
                DimenUtils.dip2px(mActivity, 24));

        layoutParams.rightMargin = UIUtils.dip2px(mActivity, 1);
        searchImageView.setLayoutParams(layoutParams);
        AddActionBarUtil.findRightMenu(view).addView(searchImageView);

        customerAdapter = new CustomerAdapter(mActivity, datas, R.layout.item_customer);
        rrConsumer.setAdapter(customerAdapter);
        rrConsumer.setLayoutManager(new LinearLayoutManager(mActivity));

        // initView runs only on the first view creation, so query and observation start once per
        // fragment instance; onDestroy pairs observeCustomers with unObserveCustomers.
        mPresenter.queryCustomers();
        mPresenter.observeCustomers();
        setListener();
    }

    private void setListener() {
        ivWords.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChange(String word) {
                updateText(word);
                updataList(word);
            }
        });

        customerAdapter.setOnItemClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos) {
                CustomerRecordActivity.startCustomerRecordActivity(mActivity, datas.get(pos));
            }
        });
    }

    private void updateText(String word) {
        tvPinyin.setText(word);
        tvPinyin.setVisibility(View.VISIBLE);
        // Each index change starts its own 2-second timer, so an earlier one can hide a newer
        // letter: A at 0s then B at 1s hides B at 2s. AutoDispose disposes the timer when the
        // fragment leaves the lifecycle state it started in.
        Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        tvPinyin.setVisibility(View.GONE);
                    }
                });
    }

    public void updataList(String scrollWord) {
        // Case-insensitive linear scan for the first matching initial: with initials [A, C, C] and
        // "c" it scrolls to position 1; no match leaves the list where it is.
        for (int i = 0; i < datas.size(); i++) {
            String word = CommonUtil.getFirstLetter(datas.get(i));
            if (word.equalsIgnoreCase(scrollWord)) {
                rrConsumer.scrollToPosition(i);
                return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The cached view is reused, so the letter popup is hidden here to keep it from showing
        // when the view returns.
        tvPinyin.setVisibility(View.GONE);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        mPresenter.unObserveCustomers();
        super.onDestroy();
    }

    @Override
    public void updateCustomers(List<NimUserInfo> list) {
        // The placeholder appears only for a null list; an empty list clears datas but shows no
        // placeholder.
        setBlank(list);
        datas.clear();
        if (!ListUtils.isEmpty(list)) {
            datas.addAll(list);
        }

        customerAdapter.refresh(list);
    }

    private void setBlank(List<NimUserInfo> list) {
        // Any earlier placeholder is removed first, so repeated calls never stack more than one.
        if (blank != null) {
            rlRoot.removeView(blank);
            blank = null;
        }
        if (list == null) {
            blank = (RelativeLayout) layoutInflater.inflate(R.layout.blank, rlRoot, false);
            rlRoot.addView(blank);
            TextView textView = blank.findViewById(R.id.tv_content);
            textView.setText("您还没有咨询的患者哦~");
        }
    }
}
