/*
 * Sets up each app process at startup: it installs multidex, starts the NetEase IM client with any
 * saved account and token, and gives the memory cache the application context. Only in the main
 * process does it also install the crash handler, the LitePal database, the logger and the AV chat
 * kit, so other processes of the app skip that work. The SDK options send notification taps to
 * MainActivity and keep SDK files under a nim folder in the directory chosen by getAppCacheDir.
 * loginInfo runs before initAVChatKit, so the AV chat account is already set when that kit is
 * initialised.
 */
package com.jalnerix.health_manager;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.jalnerix.health_manager.activity.MainActivity;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.CrashHandler;
import com.jalnerix.health_manager.util.Preferences;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.gartania.frame.core.utils.DimenUtils;

import java.io.IOException;

import org.litepal.LitePal;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex has to be installed here, before onCreate runs and before classes from
        // secondary dex files are needed.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs in every process, ahead of the main-process check; loginInfo() gives null when
        // no account and token are saved.
        NIMClient.init(this, loginInfo(), options());

        // The cache gets the context in every process, not just the main one.
        MemoryCache.Instance.installContext(this);
        if (NIMUtil.isMainProcess(this)){
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
            LitePal.initialize(this);
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .tag("TAG")
                    .methodCount(4)
                    .build();
            // isLoggable always returns false, so every Logger call is dropped; the "TAG" tag and
            // four stack lines per message would show only if it returned true.
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
                @Override
                public boolean isLoggable(int priority, String tag) {
                    return false;
                }
            });

            initAVChatKit();

        }

        // The call is made only from Android 9 (P) up.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            CommonUtil.closeAndroidPDialog();
        }
    }

    /**
     * Reads the saved IM account and token and, only when both are non-empty, sets the AV chat
     * account and returns them for automatic login. Otherwise it returns null: a saved account
     * with an empty token yields null and leaves the AV chat account unset.
     */
    private LoginInfo loginInfo() {

        String account = Preferences.getImUserAccount(this);
        String token = Preferences.getImUserToken(this);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            AVChatKit.setAccount(account);
            return new LoginInfo(account, token);
        }
        return null;
    }

    /**
     * Configures the AV chat kit: logging out from it does nothing, its entry point and
     * notification use MainActivity and the app icon, and a provider resolves profiles through the
     * IM user service.
     */
    private void initAVChatKit() {
        AVChatKit.setContext(this);

        AVChatOptions avChatOptions = new AVChatOptions() {
            @Override
            public void logout(Context context) {
            }
        };
        avChatOptions.entranceActivity = MainActivity.class;
        avChatOptions.notificationIconRes = R.drawable.app_icon;
        AVChatKit.init(avChatOptions);

        //需要提供用户资料,以提供显示
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
                return userInfo;
            }

            @Override
            public String getUserDisplayName(String account) {
                // Falls back to the account id when the user service has no profile for it, so a
                // display name is always returned.
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
                if (userInfo != null) {
                    return userInfo.getName();
                }
                return account;
            }
        });
    }




    /**
     * Builds the IM SDK options: notifications open MainActivity without vibrating, and SDK files
     * live under getAppCacheDir plus "/nim". Thumbnails are half the screen width, e.g. 540 px on
     * a screen 1080 px wide.
     */
    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        statusBarNotificationConfig.notificationEntrance = MainActivity.class;
        statusBarNotificationConfig.notificationSmallIconId = R.mipmap.ic_launcher;
        statusBarNotificationConfig.vibrate=false;
        options.statusBarNotificationConfig = statusBarNotificationConfig;
        String sdkPath = getAppCacheDir(this) + "/nim";
        options.sdkStorageRootPath = sdkPath;
        // 配置预下载附件缩略图
        options.preloadAttach = true;

        // 配置缩略图的尺寸（宽、高都为 thumbnailSize）
        options.thumbnailSize = DimenUtils.getScreenWidth(this) / 2;
        // This provider supplies nothing: every method returns null.
        options.userInfoProvider = new UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionTypeEnum, String s) {
                return null;
            }

        };
        return options;
    }

    /**
     * Returns the canonical path of the external cache dir when there is one. If that dir is null
     * or getCanonicalPath throws, the finally block uses the external storage root plus "/" and
     * the package name, e.g. "<root>/com.jalnerix.health_manager". Because the fallback sits in
     * finally, the returned path is never empty.
     */
    static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            // SD卡应用扩展存储区(APP卸载后，该目录下被清除，用户也可以在设置界面中手动清除)
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // SD卡不可用，使用内置存储路径
            if (TextUtils.isEmpty(storageRootPath)) {
                // SD卡应用公共存储区(APP卸载后，该目录不会被清除)，该存储区域需要写权限!
                storageRootPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
            }
        }
        return storageRootPath;
    }
}
