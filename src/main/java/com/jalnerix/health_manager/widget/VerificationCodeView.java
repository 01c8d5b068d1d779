/*
 * A text button that, once start() is called, disables itself and counts down the seconds for 60
 * seconds, then restores the text it had at construction and enables itself again. mTimer holds
 * the running countdown. start() and cancel() both stop it first, so only one timer ever drives
 * the text.
 */
package com.jalnerix.health_manager.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 获取验证码按钮：start() 后倒计时 60 秒，期间不可点击。
 */
public class VerificationCodeView extends AppCompatTextView {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;
    private static final String DEFAULT_TEXT = "获取验证码";

    private final CharSequence mNormalText;
    private CountDownTimer mTimer;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An empty layout text falls back to DEFAULT_TEXT, and whichever text results is kept in
        // mNormalText for reset().
        if (TextUtils.isEmpty(getText())) {
            setText(DEFAULT_TEXT);
        }
        mNormalText = getText();
    }

    /**
     * 开始倒计时，已在倒计时则重新开始。
     */
    public void start() {
        cancelTimer();
        // The button stays disabled until reset(), reached from onFinish or cancel(), enables it
        // again.
        setEnabled(false);
        // One tick per second: with 59400 ms left the label is (59400 + 999) / 1000 = 60, and with
        // 1 ms left it is 1.
        mTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 向上取整，首个 tick 显示 60s
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Cleared here so that mTimer is null whenever no countdown is running.
                mTimer = null;
                reset();
            }
        };
        mTimer.start();
    }

    /**
     * 停止倒计时并恢复按钮。
     */
    public void cancel() {
        cancelTimer();
        reset();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void reset() {
        setText(mNormalText);
        setEnabled(true);
    }
}
