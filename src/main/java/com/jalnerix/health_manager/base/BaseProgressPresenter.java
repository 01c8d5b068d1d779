/*
 * Adds progress feedback to subscriptions for views that implement IProgressManager.
 * ProgressSubscriber shows progress on subscribe and dismisses it on completion, or before handing
 * errors to MySubscriber's mapping; replies still go through MySubscriber.onNext.
 * CommonProgressSubscriber does the same for any item type but ignores items, leaving onNext to
 * subclasses. Each step does nothing once the view is detached.
 */
package com.jalnerix.health_manager.base;

import com.jalnerix.health_manager.service.ResponseCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseProgressPresenter<V extends IProgressManager> extends BasePresenter<V> {

    public class ProgressSubscriber extends MySubscriber{

        private String message;

        /**
         * message stays null here, so showProgress receives null.
         */
        public ProgressSubscriber(ResponseCallback mResponseCallback) {
            super(mResponseCallback);
        }

        public ProgressSubscriber(ResponseCallback mResponseCallback, String message) {
            super(mResponseCallback);
            this.message = message;
        }

        @Override
        public void onSubscribe(Disposable d) {
            V v = getIView();
            if (v != null) {
                v.showProgress(message);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            V v = getIView();
            if (v != null) {
                v.dismissProgress();
            }
        }

        @Override
        public void onError(Throwable e) {
            V v = getIView();
            if (v != null) {
                v.dismissProgress();
            }
            // Dismissed first, so the progress is gone before the callback reacts to the error.
            super.onError(e);
        }
    }
    public class CommonProgressSubscriber<T> implements Observer<T> {

        protected String message;

        public CommonProgressSubscriber() {
        }

        public CommonProgressSubscriber(String message) {
            this.message = message;
        }

        @Override
        public void onSubscribe(Disposable d) {
            V v = getIView();
            if (v != null) {
                v.showProgress(message);
            }
        }

        /**
         * Items are dropped unless a subclass overrides this.
         */
        @Override
        public void onNext(T value) {

        }

        @Override
        public void onError(Throwable e) {
            V v = getIView();
            if (v != null) {
                v.dismissProgress();
            }
        }

        @Override
        public void onComplete() {
            V v = getIView();
            if (v != null) {
                v.dismissProgress();
            }
        }
    }
}
