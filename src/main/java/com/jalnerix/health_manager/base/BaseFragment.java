/*
 * Gives fragments the same presenter life cycle as the activities: onAttach casts the host and
 * takes its inflater, onCreate builds and attaches the presenter, and onDestroy detaches it. The
 * hidden state is stored under TAG_HIDDEN on save and reapplied on recreation. Progress requests
 * go to the host when it implements IProgressManager and are dropped otherwise.
 */
package com.jalnerix.health_manager.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IProgressManager {

    protected P mPresenter;
    protected AppCompatActivity mActivity;
    protected LayoutInflater layoutInflater;
    public static final String TAG_HIDDEN = "tag_hidden";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
        layoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean(TAG_HIDDEN, false)) {
            // A recreated fragment would show again, so the saved flag is reapplied through a
            // separate committed transaction.
            getFragmentManager().beginTransaction().hide(this).commit();
        }

        mPresenter = loadPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TAG_HIDDEN, isHidden());
    }

    @Override
    public void showProgress(String msg) {
        if(mActivity instanceof IProgressManager){
            ((IProgressManager) mActivity).showProgress(msg);
        }
    }

    @Override
    public void dismissProgress() {
        if(mActivity instanceof IProgressManager){
            ((IProgressManager) mActivity).dismissProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    protected abstract P loadPresenter();

}
