// Stands in for the NIM SDK.
package com.netease.nimlib.sdk;

/** 一次调用的结果：调用时即执行，结果与回调都到齐后投递到主线程 */
public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;

    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    void complete(int code, T result) {
        this.code = code;
        this.result = result;
        done = true;
        deliver();
    }

    private void deliver() {
        if (!done || callback == null) {
            return;
        }
        final RequestCallback<T> cb = callback;
        callback = null;
        NimStubCloud.post(() -> {
            // Only onSuccess (for code 200) and onFailed (for any other code) are ever called
            // here, so onException never fires; the SDK does report an exception raised during the
            // call through onException.
            if (code == 200) {
                cb.onSuccess(result);
            } else {
                cb.onFailed(code);
            }
        });
    }
}
