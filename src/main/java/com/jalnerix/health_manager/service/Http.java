/*
 * Holds the server base address and one lazily built Retrofit HttpService, which decodes JSON with
 * Gson and returns RxJava 2 Observables. The first caller builds the instance, and later calls
 * reuse it.
 */
package com.jalnerix.health_manager.service;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Http {
    /**
     * 服务器地址，可用系统属性 health.server 改写，默认指向本机。
     */
    public static final String BASE_URL = System.getProperty("health.server", "http://127.0.0.1:8090/");

    private static HttpService sHttpService;

    /**
     * synchronized makes concurrent first calls build only one instance.
     */
    public static synchronized HttpService getHttpService() {
        if (sHttpService == null) {
            sHttpService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(HttpService.class);
        }
        return sHttpService;
    }
}
