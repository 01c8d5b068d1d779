// Stands in for the NIM SDK.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
