/*
 * Two-method contract for screens with a title bar, with no implementation among these base
 * classes.
 */
package com.jalnerix.health_manager.base;

public interface ITitleBar {
	// body区域的资源文件id
	int bindViewId();

	// 应用TitleBar
	void apply();
}
