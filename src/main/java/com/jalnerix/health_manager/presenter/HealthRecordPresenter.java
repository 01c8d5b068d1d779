/*
 * Loads a person's record in two stages. The IM SDK's locally cached user info is shown at once.
 * The server's person record is then requested and shown when it arrives. If the SDK has no cached
 * info for the id, the method stops early and makes no network request.
 */
package com.jalnerix.health_manager.presenter;

import android.util.Log;

import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.relation.HealthRecordRelationship;
import com.jalnerix.health_manager.service.BaseResponseBean;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.jalnerix.health_manager.service.bean.res.UserInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Desc: 个人信息Presenter
 */
public class HealthRecordPresenter extends BaseProgressPresenter<HealthRecordRelationship.IHealthRecordV>
        implements HealthRecordRelationship.IHealthRecordP {
    @Override
    public void getPersonInfo(String personId) {
        // The logged-in user is read from MemoryCache up front, because its userCode is required
        // by the request below.
        UserInfo myUserInfo = MemoryCache.Instance.getUserInfo();
        NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(personId);
        // Returns silently: the view gets no callback and no request is made.
        if (nimUserInfo == null) {
            return;
        }
        HealthRecordRelationship.IHealthRecordV iHealthRecordV = getIView();
        if (iHealthRecordV != null) {
            // The view shows the IM name and avatar data before the server answers.
            iHealthRecordV.setIMUserInfo(nimUserInfo);
        }
        //获取用户信息
        Http.getHttpService().queryPerson(MemoryCache.Instance.getToken(),
                myUserInfo.userCode, nimUserInfo.getAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponseBean<QureyPersonResult>>() {
                    // The Disposable is not kept, so the request runs to completion even if the
                    // view goes away. The view is re-fetched in onNext for that reason.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean<QureyPersonResult> qureyPersonResultBaseResponseBean) {
                        QureyPersonResult personResult = qureyPersonResultBaseResponseBean.result;
                        HealthRecordRelationship.IHealthRecordV iHealthRecordV = getIView();
                        // A response with a null result leaves the view showing only the IM info.
                        if (iHealthRecordV != null && personResult != null) {
                            iHealthRecordV.showPersonInfo(personResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the view keeps whatever it already shows.
                        Log.e("TAG", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
