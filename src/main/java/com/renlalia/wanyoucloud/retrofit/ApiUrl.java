/*
 * Declares Retrofit endpoints for the cloud server, each returning an RxJava Observable of
 * BaseResponse that performs the request when subscribed. Most methods fix controller and operate
 * in the query string and take ver, usually a token, and a request body as parameters.
 */
package com.renlalia.wanyoucloud.retrofit;

import com.renlalia.wanyoucloud.retrofit.Utils.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiUrl {
    /**
     * Generic call: controller and operate are passed as query values, so this one method can
     * reach any operation relative to the base URL.
     */
    @POST("?")
    Observable<BaseResponse> doWhat(@Query("controller") String controller,
                                    @Query("operate") String operate,
                                    @Query("ver") String ver,
                                    @Query("token") String token,
                                    @Body RequestBody body);

    //若不写baseURL,则需使用@URL标记请求url
    @GET
    @Streaming
    Observable<BaseResponse> download(@Url String url);

    /**
     * Fetches a directory listing whose filter is given in the request body.
     */
    @POST("?controller=directory&operate=getList")
    Observable<BaseResponse> getFileList(
                                    @Query("ver") String ver,
                                    @Query("token") String token,
                                    @Body RequestBody body);

    /**
     * Sign-in sends only ver and the body, with no token parameter.
     */
    @POST("?controller=user&operate=signin")
    Observable<BaseResponse> login(
                                    @Query("ver") String ver,
                                    @Body RequestBody body);

    @POST("?controller=user&operate=getConfigs")
    Observable<BaseResponse> getUserConfigs(
            @Query("ver") String ver,
            @Query("token") String token);

    @POST("?controller=favorite&operate=getList")
    Observable<BaseResponse> getCollectedList(
            @Query("ver") String ver,
            @Query("token") String token,
            @Body RequestBody body);

    /**
     * Adds and removes favorites in batches, with the file list carried in the body.
     */
    @POST("?controller=favorite&operate=batchAdd")
    Observable<BaseResponse> doFileCollected(
            @Query("ver") String ver,
            @Query("token") String token,
            @Body RequestBody body);

    @POST("?controller=favorite&operate=batchDelete")
    Observable<BaseResponse> doFileUnCollected(
            @Query("ver") String ver,
            @Query("token") String token,
            @Body RequestBody body);

    /**
     * Like login, this call sends no token.
     */
    @POST("?controller=deviceBaseinfo&operate=rmFormatFile")
    Observable<BaseResponse> rmFormatFile(
            @Query("ver") String ver,
            @Body RequestBody body);
}
