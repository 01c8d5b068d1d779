/*
 * Holds the view weakly, so a presenter does not keep a destroyed screen alive. attachView stores
 * it, detachView clears it, and getIView gives null before attach, after detach or once the view
 * is collected. MySubscriber adapts an RxJava stream of BaseResponseBean to a ResponseCallback. It
 * turns the success flag into onSuccess or onBizError, and each thrown error into onError with an
 * ErrorInfo.
 */
package com.jalnerix.health_manager.base;

import com.jalnerix.health_manager.service.BaseResponseBean;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.ResponseBody;
import com.jalnerix.health_manager.service.ResponseCallback;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class BasePresenter<V> {

    private WeakReference<V> actReference;

    protected void attachView(V v) {
        actReference = new WeakReference<>(v);
    }

    protected void detachView() {
        if (actReference != null) {
            actReference.clear();
            actReference = null;
        }
    }

    /**
     * Callers must null-check the result.
     */
    public V getIView() {
        return actReference == null ? null : actReference.get();
    }


    public class MySubscriber implements Observer<BaseResponseBean> {

        protected ResponseCallback mResponseCallback;

        public MySubscriber(ResponseCallback mResponseCallback) {
            this.mResponseCallback = mResponseCallback;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseResponseBean value) {
            // A failed business reply still arrives here; only transport or stream failures reach
            // onError.
            if (value.success) {
                mResponseCallback.onSuccess(new ResponseBody(value.result));
            } else {
                mResponseCallback.onBizError(new ErrorInfo(value.errorCode, value.errorDesc));
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.e("onError(Throwable e)-->" + e.getMessage());
            // Known network exceptions map to code -1 with a fixed user message.
            // NullPointerException maps to -100 with a fixed message, and anything else maps to
            // -100 with the exception's own message.
            if (e instanceof SocketTimeoutException) {
                mResponseCallback.onError(new ErrorInfo("-1", "网络请求超时，请重试"));
            } else if (e instanceof ConnectException) {
                mResponseCallback.onError(new ErrorInfo("-1", "网络中断，请检查您的网络后重试"));
            } else if (e instanceof NullPointerException) {
                mResponseCallback.onError(new ErrorInfo("-100", "网络错误，请检查您的网络后重试"));
            } else if (e instanceof HttpException) {
                mResponseCallback.onError(new ErrorInfo("-1", "网络中断，请检查您的网络后重试"));
            } else if (e instanceof UnknownHostException) {
                mResponseCallback.onError(new ErrorInfo("-1", "网络错误，请检查您的网络后重试"));
            } else {
                // getMessage may be null, which leaves the description null.
                mResponseCallback.onError(new ErrorInfo("-100", e.getMessage()));
            }
        }

        @Override
        public void onComplete() {

        }
    }

}
