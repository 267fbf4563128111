/*
 * Retrofit interface declaring five form-encoded POST endpoints. Each returns the raw ResponseBody
 * wrapped in an RxJava Observable, leaving parsing to the caller. With the RxJava adapter the
 * request is sent only when the Observable is subscribed.
 */
package com.veldadex.jiangjiumeng.api;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface XBLmfsjApi {

    /**
     * app is sent as an integer form field beside the version string.
     */
    @FormUrlEncoded
    @POST("/common/adswitch")
    Observable<ResponseBody> getAdOpenOrCloseInfo(@Field("version") String version, @Field("app") int app);


    /**
     * Album lookup keyed by setid, while the group lookup below is keyed by groupid; both also
     * send udid, deviceid and version.
     */
    @FormUrlEncoded
    @POST("/videosource/getAlbumInfo")
    Observable<ResponseBody> getAlbumInfo(@Field("udid") String udid, @Field("deviceid") String deviceid, @Field("version") String version, @Field("setid") String setid);


    @FormUrlEncoded
    @POST("/videosource/getGroupInfo")
    Observable<ResponseBody> getSetListInfo(@Field("udid") String udid,@Field("deviceid") String deviceid,@Field("version") String version,@Field("groupid") String groupId);


    /**
     * Unlike the other calls this one identifies the client by uid and channel, not udid and
     * deviceid.
     */
    @FormUrlEncoded
    @POST("/daoliu/recommend")
    Observable<ResponseBody> getRecStartInfo(@Field("uid") String uid, @Field("channel") String channel, @Field("version") String version, @Field("apptype") String apptype);


    @FormUrlEncoded
    @POST("/interface/getStart")
    Observable<ResponseBody> getStartInfo(@Field("udid") String udid,@Field("deviceid") String deviceid,@Field("version") String version,@Field("appid") String appid);



}
