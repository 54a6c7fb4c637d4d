package com.zendarel.wzdq.api

import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.util.api
import com.zendarel.wzdq.util.getAppVersionName
import com.zendarel.wzdq.util.observeData
import io.reactivex.Observer
import okhttp3.RequestBody
import okhttp3.ResponseBody

/** The app's service calls: each sends one IApi request and hands the reply to the observer on the main thread. */
class ApiClient {
    fun getBaisiVideos(rowNum: Long, pageIndex: Int, pageSize: Int, observer: Observer<ResponseBody>) =
        api().getBaisiVideos(rowNum, pageIndex, pageSize).observeData(observer)

    fun getHomeNovel(observer: Observer<ResponseBody>) = api().getHomeNovel().observeData(observer)

    fun getLiveServer(observer: Observer<ResponseBody>) = api().getLiveServer().observeData(observer)

    fun operateBrowserData(url: String, body: RequestBody, observer: Observer<ResponseBody>) =
        api().operateBrowserData(url, body).observeData(observer)

    // The service compares the installed version with its latest one.
    fun checkUpdate(observer: Observer<ResponseBody>) =
        api().checkUpdate(WzdqApp.instance.getAppVersionName()).observeData(observer)

    fun post(url: String, body: RequestBody, observer: Observer<ResponseBody>) = api().post(url, body).observeData(observer)

    fun getConfigParams(observer: Observer<ResponseBody>) = api().getConfigParams().observeData(observer)

    fun getSearchRecommend(ts: String, observer: Observer<ResponseBody>) = api().getSearchRecommend(ts).observeData(observer)

    fun getWebAdBlocker(observer: Observer<ResponseBody>) = api().getWebAdBlocker().observeData(observer)

    fun getWebForbidden(ts: String, observer: Observer<ResponseBody>) = api().getWebForbidden(ts).observeData(observer)

    fun getHomeBookmark(observer: Observer<ResponseBody>) = api().getHomeBookmark().observeData(observer)

    fun getHotWord(code: String, observer: Observer<ResponseBody>) = api().getHotWord(code).observeData(observer)

    fun getNewsCategory(observer: Observer<ResponseBody>) = api().getNewsCategory().observeData(observer)

    fun getNews(category: String, startKey: String, newKey: String, index: Int, size: Int, observer: Observer<ResponseBody>) =
        api().getNews(category, startKey, newKey, index, size).observeData(observer)

    fun getSearchSuggestion(keyword: String, observer: Observer<ResponseBody>) = api().getSearchSuggestion(keyword).observeData(observer)

    fun createUserAccount(snsId: String, snsPlatform: String, nickName: String, photo: String, email: String, mobile: String,
                          sex: String, age: String, observer: Observer<ResponseBody>) =
        api().createUserAccount(snsId, snsPlatform, nickName, photo, email, mobile, sex, age).observeData(observer)

    fun getWeatherByLocation(location: String, observer: Observer<ResponseBody>) =
        api().getWeatherByLocation(location).observeData(observer)

    fun getWeatherByIp(ip: String, observer: Observer<ResponseBody>) = api().getWeatherByIp(ip).observeData(observer)

    fun getWebsite(observer: Observer<ResponseBody>) = api().getWebsite().observeData(observer)

    fun getSection(observer: Observer<ResponseBody>) = api().getSection().observeData(observer)

    fun getRecommendWebsite(observer: Observer<ResponseBody>) = api().getRecommendWebsite().observeData(observer)
}
