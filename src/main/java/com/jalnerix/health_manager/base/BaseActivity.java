/*
 * Sets up shared state for each screen in onCreate: MemoryCache is restored from the saved bundle,
 * the presenter comes from loadPresenter and gets this activity as its view,
 * UIUtils.setCustomDensity is applied, and the activity joins ActivityCollector.
 * onSaveInstanceState writes MemoryCache back, and onDestroy leaves the collector and detaches the
 * presenter. The IProgressManager calls route to one ProgressDialogFragment made per activity.
 */
package com.jalnerix.health_manager.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.jalnerix.health_manager.dialog.ProgressDialogFragment;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.util.ActivityCollector;
import com.jalnerix.health_manager.util.UIUtils;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements IProgressManager {
    protected P mPresenter;
    protected AppCompatActivity mActivity;
    protected LayoutInflater layoutInflater;
    private ProgressDialogFragment mDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryCache.get(savedInstanceState);
        mActivity = this;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // loadPresenter may return null; attach is then skipped and mPresenter stays null for
        // subclasses.
        mPresenter = loadPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        UIUtils.setCustomDensity(this,getApplication(),375);
        ActivityCollector.getsInstance().addActivity(this);

        // The single dialog is reused by every show and dismiss, so each showProgressDialog
        // overwrites its message.
        mDialogFragment = new ProgressDialogFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MemoryCache.set(outState);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.getsInstance().removeActivity(this);
        super.onDestroy();
        // Detaching clears the presenter's weak reference, so replies arriving later see
        // getIView() return null.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    protected abstract P loadPresenter();

    protected void showProgressDialog(String msg) {
        mDialogFragment.setMessage(msg);
        // A failing show, for example after the state is saved, is only printed, so the dialog
        // stays hidden.
        try {
            mDialogFragment.show(getSupportFragmentManager(), ProgressDialogFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        // Skipped when show never reached a fragment manager. A reply may come after the activity
        // saved its state, so the removal may be lost with it.
        if (mDialogFragment.getFragmentManager() != null) {
            mDialogFragment.dismissAllowingStateLoss();
        }
    }


    @Override
    public void showProgress(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }
}
