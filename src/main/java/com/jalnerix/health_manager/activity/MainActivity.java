/*
 * Shows the app's three-tab main screen and watches the NIM login state. onCreate sets up the
 * FragmentTabHost, opens a chat if the launch intent carries notification messages, registers the
 * online-status observer and the custom attachment parser, asks for storage permission, and then
 * asks the MinePresenter for the user detail. The tabs are added only when that detail arrives in
 * onData, and each tab's fragment receives it under the "userDetail" key. Being kicked offline, or
 * dismissing an error dialog whose code is "-100", clears the stored tokens and user info and
 * restarts at LoginActivity in a fresh task. The status observer registered in onCreate is removed
 * again in onDestroy.
 */
package com.jalnerix.health_manager.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.dialog.AlertDialog;
import com.jalnerix.health_manager.fragment.CustomerFragment;
import com.jalnerix.health_manager.fragment.HomeFragment;
import com.jalnerix.health_manager.fragment.MineFragment;
import com.jalnerix.health_manager.im.CustomAttachParser;
import com.jalnerix.health_manager.presenter.MinePresenter;
import com.jalnerix.health_manager.relation.MineRelationship;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.bean.res.UserDetail;
import com.jalnerix.health_manager.util.Preferences;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.gartania.frame.core.utils.ListUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class MainActivity extends BaseActivity<MinePresenter> implements MineRelationship.IMineV {

    private FragmentTabHost mTabhost;
    /**
     * The three arrays are parallel and indexed 0 to 2 in tab order. Each index holds the display
     * name, the tab tag and the icon selector of the same tab.
     */
    private String[] tab_names = new String[]{"工作台", "患者管理", "我的"};
    private String[] tab_tags = new String[]{"home", "customer", "mine"};
    private int[] tab_icons = new int[]{R.drawable.app_selector_tab_home,
            R.drawable.app_selector_tab_customer,
            R.drawable.app_selector_tab_mine};

    /**
     * Returns the presenter whose user-detail request is answered through this class's IMineV
     * callbacks: onData, onError and onBizError.
     */
    @Override
    protected MinePresenter loadPresenter() {
        return new MinePresenter();
    }


    /**
     * 在线状态观察者
     */
    private Observer<StatusCode> onlineObserver = new Observer<StatusCode>() {

        // Only the two kick-out codes take action: they log, show a toast and run reLogin.
        // UNLOGIN, LOGINED and every other code are only logged with their numeric value.
        @Override
        public void onEvent(StatusCode statusCode) {
            if (statusCode == StatusCode.KICKOUT || statusCode == StatusCode.KICK_BY_OTHER_CLIENT) {
                Logger.e("状态监听码：" + statusCode.getValue() + ":KICKOUT/KICK_BY_OTHER_CLIENT 被踢");
                Toast.makeText(MainActivity.this, "您的账号在其他移动端被登录，本设备被踢下线", Toast.LENGTH_SHORT).show();
                reLogin();
            } else if (statusCode == StatusCode.UNLOGIN) {
                Logger.e("状态监听码：" + StatusCode.UNLOGIN.getValue() + ":UNLOGIN(未登录/登录失败)");
            } else if (statusCode == StatusCode.LOGINED) {
                Logger.e("状态监听码：" + StatusCode.LOGINED.getValue() + ":LOGINED(已成功登录)");
            } else {
                Logger.e("状态监听码：" + statusCode.getValue());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_main);
        mTabhost = findViewById(android.R.id.tabhost);
        StatusBarUtils.setStatusBarTranslucent(this);
        // setup must run before any addTab call. The tabs themselves are added later, in onData,
        // once the presenter replies.
        mTabhost.setup(mActivity, getSupportFragmentManager(), android.R.id.tabcontent);
        // The launch intent is handled here and later intents in onNewIntent, so a notification
        // tap opens the chat whether or not this activity already exists.
        gotoImActivity(getIntent());
        // The observer registered here is unregistered in onDestroy, so status events stop
        // reaching this activity once it is destroyed.
        initNIMObserver();
        initPermisssion();
        // The tab bar stays empty until this request answers in onData. An error answer shows the
        // error dialog instead.
        mPresenter.getUserDetail();
    }

    @SuppressLint("CheckResult")
    private void initPermisssion() {
        // The callback gets true only when the requested permission is granted. Only then is a
        // CSV-formatted disk log adapter added to Logger.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    FormatStrategy formatStrategy = CsvFormatStrategy.newBuilder()
                            .tag("Tag")
                            .build();

                    Logger.addLogAdapter(new DiskLogAdapter(formatStrategy) {
                        @Override
                        public boolean isLoggable(int priority, String tag) {
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化Nim观察者
     */
    private void initNIMObserver() {
        //在线状态观察者
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver, true);
        //注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    /**
     * Runs when the existing activity receives another intent, for example from a further
     * notification tap. The same notification extra is checked as at launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gotoImActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private void gotoImActivity(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (!ListUtils.isEmpty(messages)) {
            IMMessage message = messages.get(messages.size() - 1);
            ImActivity.startImActivity(mActivity, message.getSessionId());
        }
    }

    @Override
    protected void onDestroy() {
        // Passing false with the same observer instance given in initNIMObserver is what removes
        // it.
        super.onDestroy();
        //解注册在线状态观察者
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver, false);
    }

    @Override
    public void onData(UserDetail data) {
        // Builds one indicator view per tab from the same template and fills in its icon and name
        // by index. The three tabs are then added in the order home, customer, mine.
        View workbench = layoutInflater.inflate(R.layout.app_tab_template, null);
        ImageView tab_icon = workbench.findViewById(R.id.tab_icon);
        tab_icon.setImageResource(tab_icons[0]);
        TextView tab_text = workbench.findViewById(R.id.tab_text);
        tab_text.setText(tab_names[0]);

        View patientManagement = layoutInflater.inflate(R.layout.app_tab_template, null);
        ImageView tab_icon1 = patientManagement.findViewById(R.id.tab_icon);
        tab_icon1.setImageResource(tab_icons[1]);
        TextView tab_text1 = patientManagement.findViewById(R.id.tab_text);
        tab_text1.setText(tab_names[1]);

        View mine = layoutInflater.inflate(R.layout.app_tab_template, null);
        ImageView tab_icon2 = mine.findViewById(R.id.tab_icon);
        tab_icon2.setImageResource(tab_icons[2]);
        TextView tab_text2 = mine.findViewById(R.id.tab_text);
        tab_text2.setText(tab_names[2]);
        Bundle bundle = new Bundle();
        // A single Bundle is shared by all three fragments, holding the UserDetail under
        // "userDetail".
        bundle.putSerializable("userDetail", data);

        // addTab passes the bundle as the arguments of the fragment it creates for that tab.
        mTabhost.addTab(mTabhost.newTabSpec(tab_tags[0]).setIndicator(workbench), HomeFragment.class, bundle);
        mTabhost.addTab(mTabhost.newTabSpec(tab_tags[1]).setIndicator(patientManagement), CustomerFragment.class, bundle);
        mTabhost.addTab(mTabhost.newTabSpec(tab_tags[2]).setIndicator(mine), MineFragment.class, bundle);
        // Hides the divider lines between the custom indicators.
        mTabhost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    }

    @Override
    public void onError(ErrorInfo error) {
        // Code "-100" has its message replaced with a generic load-failure prompt, and other codes
        // keep their own message. Only "-100" makes the dialog log the user out on dismissal.
        if (error.code.equals("-100")) {
            error.errorMessage = "数据加载失败，请退出后重试";
        }
        showErrorDialog(error);
    }

    @Override
    public void onBizError(ErrorInfo error) {
        // Every business error is forced to code "-100" and gets a retry hint appended, so
        // dismissing its dialog always runs reLogin. For example, the message "X" becomes "X"
        // followed by a space and the hint.
        error.code = "-100";
        error.errorMessage = error.errorMessage + " 请退出后重试";
        showErrorDialog(error);
    }

    /**
     * Shows the message in a centered dialog. The dismiss listener is attached after show and
     * checks the code at dismissal time, running reLogin only for "-100".
     */
    private void showErrorDialog(ErrorInfo errorInfo) {
        new AlertDialog
                .Builder(this)
                .setGravity(Gravity.CENTER)
                .setContentView(R.layout.dialog_show_error)
                .setText(R.id.tv_message, errorInfo.errorMessage)
                .show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (errorInfo.code.equals("-100")) {
                            reLogin();
                        }
                    }
                });
    }

    private void reLogin() {
        // Empties the stored IM account, IM token, user token and user info. It then starts
        // LoginActivity with NEW_TASK and CLEAR_TASK, which replaces the current task.
        // SplashActivity reads the emptied user token, so the next launch also goes to login.
        Context applicationContext = getApplicationContext();
        Preferences.saveImUserAccount(applicationContext, "");
        Preferences.saveImUserToken(applicationContext, "");
        Preferences.saveUserToken(applicationContext, "");
        Preferences.saveUserInfo(applicationContext, "");
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
