/*
 * Fetches a person's health guidance data from two sources. One source is local Patient rows
 * stored through LitePal. The other is the server's guidance list. The network result and its
 * outcome are handed on to an Observer supplied by the caller, and each callback is forwarded one
 * to one.
 */
package com.jalnerix.health_manager.model;

import android.util.Log;

import com.jalnerix.health_manager.bean.Patient;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.relation.HealthGuidancesRelationship;
import com.jalnerix.health_manager.service.BaseResponseBean;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.bean.req.SelectGuidanceListReq;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceListResult;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.litepal.LitePal;

/**
 * Desc: health guide model
 */
public class HealthGuidancesModel implements HealthGuidancesRelationship.IHealthGuidancesM {

    @Override
    public List<Patient> getDataFromDB(String personId) {
        // Matches the personCode column against the id and returns every matching Patient row, so
        // the list may be empty or hold several rows.
        return LitePal.where("personCode = ?", personId).find(Patient.class);
    }

    @Override
    public void getDataFromNet(String personId, Observer baseObserver) {
        // The request asks for up to "1000" entries, passed as a string, so in practice one page
        // is expected to hold the whole list.
        SelectGuidanceListReq req = new SelectGuidanceListReq();
        req.setPersonCode(personId);
        req.setLength("1000");
        // Reads the token and the logged-in user's userCode from MemoryCache, so a user must
        // already be cached. The request runs on the io scheduler, and its callbacks arrive on the
        // Android main thread, so the caller's Observer may touch views.
        Http.getHttpService().selectGuidanceList(MemoryCache.Instance.getToken()
                , MemoryCache.Instance.getUserInfo().userCode, req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponseBean<List<SelectGuidanceListResult>>>() {
                    @Override
                    public void onNext(BaseResponseBean<List<SelectGuidanceListResult>> myHealthGuidanceBeanBaseResponseBean) {
                        baseObserver.onNext(myHealthGuidanceBeanBaseResponseBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logged and handed on, so the caller still shows what it has.
                        Log.e("TAG", String.valueOf(e.getMessage()));
                        baseObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        baseObserver.onComplete();
                    }

                    // The Disposable is neither kept nor forwarded, so the caller's onSubscribe is
                    // never invoked.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }
}
