/*
 * Declares the backend's REST endpoints for Retrofit, each answering with a BaseResponseBean
 * envelope wrapped in an RxJava Observable. Login and code requests carry no credentials. The
 * other calls pass accessToken as a header, and all but updateSchedule also pass userCode.
 * Retrofit sends a request only when its Observable is subscribed, and the paths resolve against
 * Http.BASE_URL.
 */
package com.jalnerix.health_manager.service;

import com.jalnerix.health_manager.service.bean.req.CustPersonGuidanceReq;
import com.jalnerix.health_manager.service.bean.req.GetCodeReq;
import com.jalnerix.health_manager.service.bean.req.LoginReq;
import com.jalnerix.health_manager.service.bean.req.ScheduleReq;
import com.jalnerix.health_manager.service.bean.req.SelectGuidanceListReq;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceDetailResult;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceListResult;
import com.jalnerix.health_manager.service.bean.res.UserDetail;
import com.jalnerix.health_manager.service.bean.res.UserInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpService {

    @POST("doctor/login")
    Observable<BaseResponseBean<UserInfo>> login(@Body LoginReq req);

    @POST("doctor/code")
    Observable<BaseResponseBean<Object>> getCode(@Body GetCodeReq req);

    /**
     * Only the token header is sent here, without userCode.
     */
    @POST("doctor/schedule")
    Observable<BaseResponseBean<Object>> updateSchedule(@Header("accessToken") String token, @Body ScheduleReq req);

    @GET("doctor/detail")
    Observable<BaseResponseBean<UserDetail>> getUserInfo(@Header("accessToken") String token, @Header("userCode") String userCode);

    /**
     * personCode travels as a query parameter, while the caller's identity goes in headers.
     */
    @GET("person/query")
    Observable<BaseResponseBean<QureyPersonResult>> queryPerson(@Header("accessToken") String token, @Header("userCode") String userCode, @Query("personCode") String personCode);

    /**
     * The filter criteria go in the JSON body, and the result is a list.
     */
    @POST("guidance/list")
    Observable<BaseResponseBean<List<SelectGuidanceListResult>>> selectGuidanceList(@Header("accessToken") String token, @Header("userCode") String userCode, @Body SelectGuidanceListReq req);

    @GET("guidance/detail")
    Observable<BaseResponseBean<SelectGuidanceDetailResult>> selectGuidanceDetail(@Header("accessToken") String token, @Header("userCode") String userCode, @Query("id") String id);

    /**
     * Uses BaseResponseBean without a type argument, so no result type is declared.
     */
    @POST("guidance/publish")
    Observable<BaseResponseBean> custPersonGuidance(@Header("accessToken") String token, @Header("userCode") String userCode, @Body CustPersonGuidanceReq req);
}
