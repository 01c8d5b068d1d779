/*
 * Generic envelope that every HttpService response is decoded into by Gson. result holds the typed
 * payload.
 */
package com.jalnerix.health_manager.service;

/**
 * 接口统一返回结构：success 为 false 时 errorCode、errorDesc 说明业务错误。
 */
public class BaseResponseBean<T> {
    public boolean success;
    public String errorCode;
    public String errorDesc;
    public T result;
}
