/*
 * Shows the splash layout for two seconds, then opens LoginActivity when no user token is stored
 * and MainActivity otherwise, and closes itself. The token is read when the timer finishes, not
 * when it starts.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.util.Preferences;
import com.jalnerix.health_manager.util.StatusBarUtils;

public class SplashActivity extends BaseActivity {

    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_splash);
        StatusBarUtils.setStatusBarTranslucent(this);
        // Runs 2000 ms in total with 1000 ms ticks. onTick does nothing, and only onFinish acts.
        mCountDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Context applicationContext = getApplicationContext();
                String userToken = Preferences.getUserToken(applicationContext);
                // A null or empty token selects LoginActivity.
                Class cls = TextUtils.isEmpty(userToken) ? LoginActivity.class : MainActivity.class;
                Intent intent = new Intent(mActivity, cls);
                startActivity(intent);
                finish();
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening the next screen after this activity is destroyed,
        // for example when the user leaves during the two seconds.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * This screen uses no presenter.
     */
    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }
}
