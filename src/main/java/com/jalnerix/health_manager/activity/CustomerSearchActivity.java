package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.BaseAdapter;
import com.jalnerix.health_manager.adapter.CustomerAdapter;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.presenter.CustomerSearchPresenter;
import com.jalnerix.health_manager.relation.CustomerSearchRelationship;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Searches customers by keyword. Text in the search box, once typing pauses, or a tap on the
 * search button sends the keyword to CustomerSearchPresenter, and onData shows the results in the
 * list. customers holds the latest results and must be the same list the adapter shows, because an
 * item click looks up the tapped position in it to open CustomerRecordActivity. Empty input clears
 * the list on screen.
 */
public class CustomerSearchActivity extends BaseActivity<CustomerSearchPresenter> implements CustomerSearchRelationship.ICustomerSearchV<List<NimUserInfo>> {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.rc_search)
    RecyclerView rcSearch;


    /**
     * Starts as the empty list the adapter is built with; onData replaces it.
     */
    private List<NimUserInfo> customers;
    private CustomerAdapter customerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        ButterKnife.bind(this);

        initView();
        initListener();

    }

    private void initView() {
        boolean mIsFontDark = StatusBarUtils.setStatusBarFontIconDark(this, true);
        if (mIsFontDark) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        }
        customers = new ArrayList<>();
        customerAdapter = new CustomerAdapter(mActivity, customers, R.layout.item_customer);
        rcSearch.setAdapter(customerAdapter);
        rcSearch.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private void initListener() {
        // Only text that stays unchanged for 300 ms triggers a search, e.g. typing "abc" quickly
        // sends one query, not three. The view is watched from the main thread, results are
        // delivered there to update the list, and the watch ends when the screen is destroyed.
        RxTextView.textChanges(edtSearch)
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        // Empty text, e.g. after the delete button, clears the list instead of
                        // searching.
                        if (!TextUtils.isEmpty(charSequence)) {
                            mPresenter.searchByKeyWords(charSequence.toString());
                        } else {
                            customerAdapter.refresh(null);
                        }

                    }
                });
        customerAdapter.setOnItemClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes customers, which matches the adapter only while both hold the
                // same results.
                CustomerRecordActivity.startCustomerRecordActivity(CustomerSearchActivity.this,customers.get(position));
            }
        });


    }

    @Override
    protected CustomerSearchPresenter loadPresenter() {
        return new CustomerSearchPresenter();
    }


    public static void startCustomerSearchActivity(Context context) {
        Intent intent = new Intent(context, CustomerSearchActivity.class);
        context.startActivity(intent);
    }


    @OnClick({R.id.iv_back, R.id.iv_delete, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text sends an empty value to the debounced watcher, which then
                // clears the list after 300 ms.
                edtSearch.setText("");
                break;
            case R.id.tv_search:
                // Trimmed, unlike the typing path, so input of only spaces clears the list rather
                // than searching.
                String s = edtSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    mPresenter.searchByKeyWords(s);
                } else {
                    customerAdapter.refresh(null);
                }
                break;
        }
    }


    @Override
    public void onData(List<NimUserInfo> data) {
        // The list reference is swapped so that item clicks index the same data the adapter shows.
        customers = data;
        customerAdapter.refresh(data);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // On coming back to this screen, the last results kept in customers are shown again.
        if (customerAdapter != null) {
            customerAdapter.refresh(customers);
        }
    }
}
