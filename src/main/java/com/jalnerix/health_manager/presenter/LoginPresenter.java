/*
 * Signs a user in with two steps: an HTTP login with account and password, then a login to the
 * NetEase NIM messaging service using the user code that comes back. Both HTTP calls run on the io
 * scheduler and deliver on the Android main thread, where ResponseCallback handlers pass results
 * to the view. The HTTP success handler caches the token and user info in MemoryCache and keeps
 * the user code in nimAccount. The presenter is itself the NIM RequestCallback, so the IM result
 * arrives in onSuccess, onFailed or onException, which save the session and report a Boolean to
 * the view.
 */
package com.jalnerix.health_manager.presenter;

import android.content.Context;

import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.relation.LoginRelationship;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.HttpService;
import com.jalnerix.health_manager.service.ResponseBody;
import com.jalnerix.health_manager.service.ResponseCallback;
import com.jalnerix.health_manager.service.bean.req.GetCodeReq;
import com.jalnerix.health_manager.service.bean.req.LoginReq;
import com.jalnerix.health_manager.service.bean.res.UserInfo;
import com.jalnerix.health_manager.util.Preferences;
import com.google.gson.Gson;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("unchecked")
public class LoginPresenter extends BaseProgressPresenter<ResponseCallback.LoginResponseCallback> implements LoginRelationship.ILoginP, RequestCallback<LoginInfo> {
    /**
     * User code from the last successful HTTP login; it is written before the NIM login starts and
     * read in the IM onSuccess to set the AVChatKit account.
     */
    private String nimAccount;

    /**
     * The progress shown here stays visible through the NIM login. It is dismissed only on an HTTP
     * error, a business error or one of the three IM callbacks, so a successful HTTP response
     * alone never hides it.
     */
    @Override
    public void login(String account, String password) {
        HttpService httpService = Http.getHttpService();
        LoginReq req = new LoginReq();
        req.gareaAccount = new LoginReq.GareaAccountBean(account, password);
        getIView().showProgress("登录中，请稍后...");
        httpService.login(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasePresenter.MySubscriber(new ResponseCallback() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        ResponseCallback.LoginResponseCallback iv = getIView();
                        if (iv != null) {
                            iv.dismissProgress();
                            // Only the code "-100" has its message replaced with a generic
                            // login-failure text; other codes reach the view unchanged. The
                            // comparison calls equals on errorInfo.code, so that field must be
                            // non-null.
                            if (errorInfo.code.equals("-100")) {
                                errorInfo.errorMessage = "登录失败";
                            }
                            iv.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // The body data is cast to UserInfo, and its userCode is passed as both
                        // the NIM account and the NIM token. The view is not told anything here;
                        // the outcome arrives later in this class's RequestCallback methods.
                        UserInfo userInfo = (UserInfo) responseBody.getResponseBodyData();
                        MemoryCache.Instance.setToken(userInfo.accessToken);
                        MemoryCache.Instance.setUserInfo(userInfo);
                        nimAccount = userInfo.userCode;
                        //登陆云信IM
                        NIMClient.getService(AuthService.class).login(new LoginInfo(userInfo.userCode, userInfo.userCode)).setCallback(LoginPresenter.this);
                    }

                    @Override
                    public void onBizError(ErrorInfo errorInfo) {
                        ResponseCallback.LoginResponseCallback iv = getIView();
                        if (iv != null) {
                            iv.dismissProgress();
                            iv.onBizError(errorInfo);
                        }
                    }
                }));
    }

    /**
     * No progress indicator is used. The view learns the outcome only as getCode(true) on success,
     * or getCode(false) on either a network or a business error.
     */
    @Override
    public void getCode(String phone) {
        Http.getHttpService().getCode(new GetCodeReq(phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasePresenter.MySubscriber(new ResponseCallback() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LoginRelationship.ILoginV iv = getIView();
                        if (iv != null) {
                            iv.getCode(false);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        LoginRelationship.ILoginV iv = getIView();
                        if (iv != null) {
                            iv.getCode(true);
                        }
                    }

                    @Override
                    public void onBizError(ErrorInfo errorInfo) {
                        LoginRelationship.ILoginV iv = getIView();
                        if (iv != null) {
                            iv.getCode(false);
                        }
                    }
                }));
    }

    /**
     * 登陆IM 回调
     */
    @Override
    public void onSuccess(LoginInfo param) {
        // Runs after a successful NIM login. The session is saved only while the view is still
        // attached, because the Context for Preferences comes from the view; if the view is gone,
        // nothing is saved and no result is reported. The IM account and token come from the
        // returned LoginInfo, while the app token and user info are read from MemoryCache, which
        // the HTTP success handler filled.
        LoginRelationship.ILoginV iv = getIView();
        if (iv != null) {
            AVChatKit.setAccount(nimAccount);
            Context context = iv.getContext();
            Preferences.saveImUserAccount(context, param.getAccount());
            Preferences.saveImUserToken(context, param.getToken());
            Preferences.saveUserToken(context, MemoryCache.Instance.getToken());

            // The cached UserInfo object is stored as a Gson JSON string.
            Gson gson = new Gson();
            String userInfo = gson.toJson(MemoryCache.Instance.getUserInfo());
            Preferences.saveUserInfo(context, userInfo);
            iv.dismissProgress();
            iv.onData(true);
        }
    }

    /**
     * 失败
     */
    @Override
    public void onFailed(int code) {
        // The NIM failure code is dropped; the view only receives false, the same signal that
        // onException sends.
        LoginRelationship.ILoginV iv = getIView();
        if (iv != null) {
            iv.dismissProgress();
            iv.onData(false);
        }
    }

    /**
     * 异常
     */
    @Override
    public void onException(Throwable exception) {
        LoginRelationship.ILoginV iv = getIView();
        if (iv != null) {
            iv.dismissProgress();
            iv.onData(false);
        }
    }
}
