/*
 * Declares the app's HTTP calls for Retrofit, which generates the implementation at run time.
 * Every call hands back an RxJava Observable and sends nothing until that Observable is
 * subscribed. Most calls emit the raw ResponseBody and leave the parsing to the caller. Relative
 * paths resolve against the service's base URL, while an @Url argument replaces that URL outright.
 */
package com.zendarel.wzdq.api

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.Response
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The app's service, relative to SpManager.getServiceUrl(); post and operateBrowserData take a full URL. */
interface IApi {
    /**
     * Query parameters go out in the order declared, so rowNum 0, pageIndex 1 and pageSize 20
     * request video/list?rowNum=0&pageIndex=1&pageSize=20.
     */
    @GET("video/list")
    fun getBaisiVideos(@Query("rowNum") rowNum: Long, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): Observable<ResponseBody>

    @GET("novel/home")
    fun getHomeNovel(): Observable<ResponseBody>

    @GET("live/server")
    fun getLiveServer(): Observable<ResponseBody>

    /**
     * The body is sent exactly as built, with whatever content type the RequestBody carries.
     */
    @POST
    fun operateBrowserData(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>

    @GET("update/check")
    fun checkUpdate(@Query("v") versionName: String): Observable<ResponseBody>

    @POST
    fun post(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>

    @GET("config/params")
    fun getConfigParams(): Observable<ResponseBody>

    @GET("search/recommend")
    fun getSearchRecommend(@Query("ts") ts: String): Observable<ResponseBody>

    @GET("adblock/rules")
    fun getWebAdBlocker(): Observable<ResponseBody>

    @GET("web/forbidden")
    fun getWebForbidden(@Query("ts") ts: String): Observable<ResponseBody>

    @GET("home/bookmark")
    fun getHomeBookmark(): Observable<ResponseBody>

    @GET("hotword")
    fun getHotWord(@Query("code") code: String): Observable<ResponseBody>

    @GET("news/category")
    fun getNewsCategory(): Observable<ResponseBody>

    /**
     * Retrofit URL-encodes each value, so a category or key with spaces or non-ASCII text still
     * forms a valid query.
     */
    @GET("news/list")
    fun getNews(@Query("category") category: String, @Query("startKey") startKey: String, @Query("newKey") newKey: String,
                @Query("index") index: Int, @Query("size") size: Int): Observable<ResponseBody>

    @GET("search/suggestion")
    fun getSearchSuggestion(@Query("wd") keyword: String): Observable<ResponseBody>

    /**
     * Each field becomes a key=value pair of a form-encoded body. The Kotlin types are non-null,
     * so every key is sent, including one with an empty value.
     */
    @FormUrlEncoded
    @POST("user/create")
    fun createUserAccount(@Field("snsid") snsId: String, @Field("pt") snsPlatform: String, @Field("nickname") nickName: String,
                          @Field("photo") photo: String, @Field("email") email: String, @Field("mobile") mobile: String,
                          @Field("sex") sex: String, @Field("age") age: String): Observable<ResponseBody>

    /**
     * Shares its path with getWeatherByIp; only the query key, location or ip, differs.
     */
    @GET("weather")
    fun getWeatherByLocation(@Query("location") location: String): Observable<ResponseBody>

    @GET("weather")
    fun getWeatherByIp(@Query("ip") ip: String): Observable<ResponseBody>

    @GET("website")
    fun getWebsite(): Observable<ResponseBody>

    // A file at any URL, read as it arrives; a range "bytes=<offset>-" asks for the rest from offset (null: all).
    @Streaming
    @GET
    fun downloadFile(@Header("Range") range: String?, @Url url: String): Observable<Response<ResponseBody>>

    @GET("section")
    fun getSection(): Observable<ResponseBody>

    @GET("website/recommend")
    fun getRecommendWebsite(): Observable<ResponseBody>
}
