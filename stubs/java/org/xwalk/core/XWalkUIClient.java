// Stand-in for the Crosswalk web view's UI callbacks (page load end only).
package org.xwalk.core;

public class XWalkUIClient {
    public enum LoadStatus { FINISHED, FAILED, CANCELLED }

    public XWalkUIClient(XWalkView view) {
    }

    /** 页面加载结束时调用；默认不处理 */
    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }
}
