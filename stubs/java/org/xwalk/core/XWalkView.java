// Stand-in for the Crosswalk web view: fetches the page over HTTP, reads its title and runs its inline scripts in Rhino; nothing is rendered.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XWalkView extends FrameLayout {
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private XWalkUIClient uiClient;
    private volatile String url;
    private volatile String html;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        Matcher m = html == null ? null : TITLE.matcher(html);
        return m != null && m.find() ? m.group(1).trim() : null;
    }

    /** 后台线程取页面，结束后在主线程回调 onPageLoadStopped */
    public void loadUrl(final String pageUrl) {
        // getUrl() reports this requested address right away and after any redirect, whereas
        // Crosswalk reports the page actually shown.
        url = pageUrl;
        html = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String page = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        page = out.toString("UTF-8");
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception ignored) {
                    // 加载失败，下面回调 FAILED
                }
                final String result = page;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        html = result;
                        if (uiClient != null) {
                            uiClient.onPageLoadStopped(XWalkView.this, pageUrl,
                                    result != null ? XWalkUIClient.LoadStatus.FINISHED : XWalkUIClient.LoadStatus.FAILED);
                        }
                    }
                });
            }
        }).start();
    }

    /** 先执行页面内联脚本再执行 script，结果按 JSON 在主线程返回；undefined、null 或出错时为 "null" */
    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        String json = "null";
        // Each call gets a fresh Rhino scope and runs the inline scripts again, so globals set by
        // one call are gone in the next. Unlike a real page, there is no document or window
        // object, so scripts that use them throw and the result is "null".
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            if (html != null) {
                Matcher m = SCRIPT.matcher(html);
                while (m.find()) {
                    if (!m.group(1).toLowerCase().contains("src=")) cx.evaluateString(scope, m.group(2), url, 1, null);
                }
            }
            Object value = cx.evaluateString(scope, script, "evaluateJavascript", 1, null);
            if (value != null && !(value instanceof Undefined)) {
                Object s = NativeJSON.stringify(cx, scope, value, null, null);
                if (s instanceof CharSequence) json = s.toString();
            }
        } catch (Exception ignored) {
            // 脚本出错，返回 "null"
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        final String result = json;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(result);
                }
            });
        }
    }
}
