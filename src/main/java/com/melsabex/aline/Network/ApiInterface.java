/*
 * Retrofit declarations for the backend's usage, advertisement, listening and version endpoints,
 * with paths relative to the base URL of the Retrofit instance that creates them. Every call sends
 * a JSON content-type header, the four POST calls take an already serialized JSON string as body,
 * and all but the version check carry the token in the Authorization header.
 */
package com.melsabex.aline.Network;

import com.melsabex.aline.Models.AdvertisementGet;
import com.melsabex.aline.Models.AppVersionGet;
import com.melsabex.aline.Models.General;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Instances come from Retrofit.create, which turns each annotated method into a Call that sends
 * nothing until it is executed or enqueued.
 */
public interface ApiInterface {
    /**
     * ▩App使用紀錄上報
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("app/log")
    Call<General> newAppLog(@Header("Authorization") String apiToken, @Body String params);

    /**
     * ▩取得最新廣告資料
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("advertisement")
    Call<AdvertisementGet> getAllAdList(@Header("Authorization") String apiToken);

    /**
     * ▩廣告點擊上報統計
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("advertisement/log")
    Call<General> newAdLog(@Header("Authorization") String apiToken, @Body String params);

    /**
     * ▩電台收聽上報
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("channel/log")
    Call<General> newChannelLog(@Header("Authorization") String apiToken, @Body String params);

    /**
     * ▩電台一段播放時間上報
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("listening/log")
    Call<General> newListeningLog(@Header("Authorization") String apiToken, @Body String params);

    /**
     * ▩檢查最新版本
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("version")
    Call<AppVersionGet> getAppVersion();
}
