/*
 * Caches Retrofit instances built on OkHttp3Util's clients: an RxJava2 and Gson one for API calls
 * and one for downloads. Both are created on the first call with that call's base URL.
 * getApiRetrofit ignores the url passed on later calls. getDownloadRetrofit instead builds a fresh
 * instance from the kept one on each later call, with the new URL and a client reporting to the
 * new listener.
 */
package com.zendarel.wzdq.net

import com.zendarel.wzdq.net.download.DownloadProgressListener
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 封装retrofit工具类
 */
object RetrofitUtil {

    private var retrofit: Retrofit? = null
    private var downloadRetrofit: Retrofit? = null

    /**
     * 获取Retrofit
     */
    fun getApiRetrofit(url: String): Retrofit {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
                .client(OkHttp3Util.getOkHttpClient())
                .build()
        }
        return retrofit!!
    }

    /**
     * 获取DownLoad所需Retrofit
     */
    fun getDownloadRetrofit(url: String, downloadProgressListener: DownloadProgressListener): Retrofit {
        if (downloadRetrofit == null) {
            // No converter is added, so download services must return types Retrofit handles
            // without one, such as ResponseBody.
            downloadRetrofit = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttp3Util.getDownloadOkHttpClient(downloadProgressListener))
                .build()
        } else {
            return downloadRetrofit!!
                .newBuilder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttp3Util.getDownloadOkHttpClient(downloadProgressListener))
                .build()
        }
        return downloadRetrofit!!
    }
}
