/*
 * Gives activities soft keyboard helpers backed by the InputMethodManager fetched in onCreate, and
 * hides the keyboard on finish when it looks open.
 */
package com.jalnerix.health_manager.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class BaseSoftKeyBoardActivity<P extends BasePresenter> extends BaseActivity<P> {

	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// 显示输入法
	public void showSoftKeyBoard(EditText editText) {
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftKeyBoard() {
		View focus = getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// 判断键盘是否显示
	public boolean isSoftShowing() {
		// 获取当前屏幕内容的高度
		int screenHeight = getWindow().getDecorView().getHeight();
		// 获取View可见区域的bottom
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Any gap between decor height and visible bottom counts as showing; e.g. height 1920 and
		// bottom 1200 leave 720, so true.
		return screenHeight - rect.bottom != 0;
	}

	@Override
	public void finish() {
		if (isSoftShowing()) {
			hideSoftKeyBoard();
		}
		super.finish();
	}
}
