/*
 * Creates IApi proxies from the server URL kept in SpManager and subscribes Rx streams on IO
 * threads. download() uses a Retrofit instance that reports to the progress listener. observeData
 * delivers to the observer on the Android main thread, while observeFile keeps delivery on the IO
 * pool, so file bodies can be handled off the UI thread.
 */
package com.zendarel.wzdq.util

import com.zendarel.wzdq.api.IApi
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.RetrofitUtil
import com.zendarel.wzdq.net.download.DownloadProgressListener
import io.reactivex.Observable
import io.reactivex.Observer
import okhttp3.ResponseBody
import retrofit2.Response

fun ApiClient.api(): IApi {
    // The URL is read from SpManager on every call.
    return RetrofitUtil.getApiRetrofit(SpManager.getServiceUrl()).create(IApi::class.java)
}

fun ApiClient.download(downloadProgressListener: DownloadProgressListener): IApi {
    return RetrofitUtil.getDownloadRetrofit(SpManager.getServiceUrl(), downloadProgressListener)
        .create(IApi::class.java)
}

fun Observable<ResponseBody>.observeData(observer: Observer<ResponseBody>) {
    this
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(observer)
}

fun Observable<Response<ResponseBody>>.observeFile(observer: Observer<Response<ResponseBody>>) {
    this
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(observer)
}
