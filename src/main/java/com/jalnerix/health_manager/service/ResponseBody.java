/*
 * Holds one untyped result object; data and getResponseBodyData return the same reference, so
 * callers cast it to the type they expect.
 */
package com.jalnerix.health_manager.service;

/**
 * 包装接口返回的 result。
 */
public class ResponseBody {
    public Object data;

    public ResponseBody(Object data) {
        this.data = data;
    }

    public Object getResponseBodyData() {
        return data;
    }
}
