/*
 * Progress contract implemented by BaseActivity and BaseFragment and called by the progress
 * subscribers.
 */
package com.jalnerix.health_manager.base;

public interface IProgressManager {

	void showProgress(String msg);

	void dismissProgress();
}
