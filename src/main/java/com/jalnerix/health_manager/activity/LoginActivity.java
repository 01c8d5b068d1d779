/*
 * Logs the user in with a phone number and a verification code. Text listeners move focus to the
 * code field when the phone field reaches 11 characters and hide the keyboard when the code
 * reaches 6, both only while the soft keyboard shows. A tap on the code view asks the presenter to
 * send a code, and login sends both trimmed fields. Results return through getCode and onData, and
 * server errors through onError and onBizError.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseSoftKeyBoardActivity;
import com.jalnerix.health_manager.dialog.AlertDialog;
import com.jalnerix.health_manager.presenter.LoginPresenter;
import com.jalnerix.health_manager.relation.LoginRelationship;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.ResponseBody;
import com.jalnerix.health_manager.service.ResponseCallback;
import com.jalnerix.health_manager.widget.VerificationCodeView;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.gartania.frame.core.drawable.RoundRectDrawable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Acts as both the presenter's view and its login response callback.
 */
public class LoginActivity extends BaseSoftKeyBoardActivity<LoginPresenter> implements LoginRelationship.ILoginV, ResponseCallback.LoginResponseCallback {
    private Button btn_login;
    private EditText mEt_phone, mEt_code;
    private ImageView ivDelete;
    private VerificationCodeView mVerificationCodeView;

    @Override
    protected LoginPresenter loadPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_login);
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_code = (EditText) findViewById(R.id.et_code);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        mVerificationCodeView = (VerificationCodeView) findViewById(R.id.verificationCodeView);
        btn_login = (Button) findViewById(R.id.btn_login);
        initView();
        initListener();
    }

    private void initView() {
        // One drawable instance backs both input fields.
        RoundRectDrawable roundRectDrawable = new RoundRectDrawable(Color.parseColor("#82ffffff"));
        mEt_phone.setBackground(roundRectDrawable);
        mEt_code.setBackground(roundRectDrawable);
        btn_login.setBackground(new RoundRectDrawable(Color.parseColor("#ccffffff")));
    }

    private void initListener() {
        RxTextView.textChanges(mEt_phone).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                // The delete icon shows only while the phone field has text; delete clears it.
                ivDelete.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
                // Fires on each change, so focus moves when the field length becomes exactly 11,
                // e.g. on the 11th digit typed.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() == 11 && isSoftShowing()) {
                    mEt_code.requestFocus();
                }
            }
        });
        RxTextView.textChanges(mEt_code).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                // Hides the keyboard once the code is exactly 6 characters, only if it is showing.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() == 6 && isSoftShowing()) {
                    hideSoftKeyBoard();
                }
            }
        });
        // Taps with an empty phone field are dropped first. After a tap passes, further taps are
        // dropped for 60 seconds.
        RxView.clicks(mVerificationCodeView).filter(new Predicate<Unit>() {
            @Override
            public boolean test(Unit unit) throws Exception {
                return !TextUtils.isEmpty(mEt_phone.getText());
            }
        }).throttleFirst(60, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Exception {
                // The filter above lets only a non-empty phone field through. The number is sent
                // trimmed.
                mVerificationCodeView.start();
                mPresenter.getCode(mEt_phone.getText().toString().trim());
            }
        });
    }

    /**
     * Returns without feedback if either field is empty; lengths are not checked here.
     */
    public void login(View view) {
        if (TextUtils.isEmpty(mEt_phone.getText())) {
            return;
        }
        if (TextUtils.isEmpty(mEt_code.getText())) {
            return;
        }
        mPresenter.login(mEt_phone.getText().toString().trim(), mEt_code.getText().toString().trim());
    }

    public void delete(View view) {
        mEt_phone.setText("");
    }

    @Override
    public void onData(Boolean data) {
        if (data) {
            // Finishing after starting MainActivity takes the login screen off the back stack.
            startActivity(new Intent(mActivity, MainActivity.class));
            finish();
        } else {
            Toast.makeText(this, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code view started by a tap, after the base class has handled destroy.
        mVerificationCodeView.cancel();
    }

    @Override
    public void getCode(boolean result) {
        // A failed request still counts toward the 60-second throttle set in initListener.
        if (result) {
            Toast.makeText(this, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "\u9a8c\u8bc1\u7801\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getContext() {
        // Gives the application context, not this activity, to callers of the view contract.
        return getApplicationContext();
    }

    @Override
    public void onSuccess(ResponseBody responseBody) {

    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Toast.makeText(this, errorInfo.errorMessage, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBizError(ErrorInfo errorInfo) {
        // One specific business error code opens the no-account dialog; every other code shows its
        // message in a toast.
        if (errorInfo.code.equals("001000032")) {
            showNoAccountDialog();
        } else {
            Toast.makeText(this, errorInfo.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void showNoAccountDialog() {
        // A centred dialog whose sure button only dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setContentView(R.layout.dialog_no_account)
                .show();
        dialog.setOnClickListener(R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
