/*
 * Loads the signed-in user's detail record over HTTP and hands it to a view that can also show
 * errors. The request uses the token and user code that a prior login placed in MemoryCache, runs
 * on the io scheduler and is delivered on the main thread. Every outcome is logged at error level
 * through Logger, including success.
 */
package com.jalnerix.health_manager.presenter;

import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.relation.MineRelationship;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.ResponseBody;
import com.jalnerix.health_manager.service.ResponseCallback;
import com.jalnerix.health_manager.service.bean.res.UserDetail;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MinePresenter extends BasePresenter<MineRelationship.IMineV> implements MineRelationship.IMineP {
    @Override
    public void getUserDetail() {
        // MemoryCache must already hold user info, because userCode is read from it directly and a
        // null value would throw before the request is sent.
        Http.getHttpService()
                .getUserInfo(MemoryCache.Instance.getToken(), MemoryCache.Instance.getUserInfo().userCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasePresenter.MySubscriber(new ResponseCallback() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // The view is held through its ShowErrorMessage side, which IMineV
                        // extends, since only the error methods are needed here.
                        MineRelationship.ShowErrorMessage iv = getIView();
                        if (iv != null) {
                            iv.onError(errorInfo);
                        }
                        Logger.e("MinePresenter_getUserInfo_onError==" + errorInfo.code + errorInfo.errorMessage);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // Reads the data field directly and casts it to UserDetail. This presenter
                        // never shows or dismisses a progress indicator.
                        UserDetail userDetail = (UserDetail) responseBody.data;

                        MineRelationship.IMineV iMineV = getIView();
                        if (iMineV != null) {
                            iMineV.onData(userDetail);
                        }
                        Logger.e("MinePresenter_getUserInfo_onSuccess");
                    }

                    @Override
                    public void onBizError(ErrorInfo errorInfo) {
                        MineRelationship.ShowErrorMessage iv = getIView();
                        if (iv != null) {
                            iv.onBizError(errorInfo);
                        }
                        Logger.e("MinePresenter_getUserInfo_onBizError==" + errorInfo.code + errorInfo.errorMessage);
                    }
                }));
    }
}
