/*
 * Holds two lazily built OkHttp clients for the app: a general one with a disk cache and a
 * cache-rewriting interceptor, and one for downloads that reports read progress. getOkHttpClient
 * builds the cached client on first use unless setOkHttpClient stored one before. Setting null
 * makes the next get rebuild it. getDownloadOkHttpClient adds a DownloadInterceptor that wraps
 * each response body in a ProgressResponseBody, so reading the body calls the listener. Both
 * clients use 20-second connect, write and read timeouts and retry on connection failure.
 */
package com.zendarel.wzdq.net

import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.net.download.DownloadProgressListener
import com.zendarel.wzdq.net.download.ProgressResponseBody
import com.zendarel.wzdq.util.netAvailable
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object OkHttp3Util {
    /**
     * Set by setOkHttpClient or by the first getOkHttpClient call, then reused by every later
     * call.
     */
    private var okHttpClient: OkHttpClient? = null
    /**
     * Built only by the first getDownloadOkHttpClient call; later calls derive clients from it
     * without replacing it.
     */
    private var downloadOkHttpClient: OkHttpClient? = null

    /**
     * 设置okhttp
     *
     * @param client       OkHttpClient
     */
    fun setOkHttpClient(client: OkHttpClient?) {
        // Affects only later getOkHttpClient calls; a Retrofit already built by RetrofitUtil keeps
        // the client it was built with.
        okHttpClient = client
    }

    /**
     * 获取OkHttpClient
     */
    fun getOkHttpClient(): OkHttpClient? {
        if (okHttpClient == null) {
            // The cache is limited to 31457280 bytes (30 × 1024 × 1024) in the app cache
            // directory. CacheInterceptor is registered as both an application and a network
            // interceptor, so it runs before the cache and again on responses that come from the
            // network.
            okHttpClient = OkHttpClient.Builder()
                .cache(
                    Cache(
                        File(
                            WzdqApp.instance.cacheDir,
                            "wzdqBrowserCache"
                        ), 31457280L
                    )
                )
                .addInterceptor(CacheInterceptor())
                .addNetworkInterceptor(CacheInterceptor())
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
        return okHttpClient
    }

    /**
     * Without network the request is served from the cache and stale responses are allowed.
     */
    class CacheInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain?): Response {
            // Connectivity is checked once per request, and that one result decides both the
            // request rewrite and the response header.
            val isConnected = WzdqApp.instance.netAvailable()
            var request = chain!!.request()
            if (!isConnected) {
                // FORCE_CACHE makes OkHttp answer only from the cache. With no stored entry it
                // returns a 504 response instead of using the network.
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
            }
            val response = chain.proceed(request)
            var newResponse: Response
            if (isConnected) {
                val cacheControl = request.cacheControl().toString()
                newResponse = response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build()
            } else {
                // 2419200 seconds is 28 days (28 × 86400), so offline an entry up to four weeks
                // past its expiry can still be served.
                newResponse = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200)
                    .removeHeader("Pragma")
                    .build()
            }
            return newResponse
        }
    }

    class DownloadInterceptor(private val downloadProgressListener: DownloadProgressListener) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain?): Response {
            // The body is only wrapped here, not read; progress callbacks fire later as the caller
            // consumes the stream.
            val response = chain!!.proceed(chain.request())
            return response.newBuilder()
                .body(ProgressResponseBody(response.body()!!, downloadProgressListener))
                .build()
        }
    }

    /**
     * 获取Download所需OkHttpClient
     */
    fun getDownloadOkHttpClient(downloadProgressListener: DownloadProgressListener): OkHttpClient {
        // The first call's listener stays in the kept client. Later calls return a new client
        // derived from it with only the given listener and leave the kept one as it is.
        if (downloadOkHttpClient == null) {
            downloadOkHttpClient = OkHttpClient.Builder()
                .addInterceptor(DownloadInterceptor(downloadProgressListener))
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        } else {
            // Clearing is needed because newBuilder copies the kept client's interceptors; without
            // it the first call's listener would also get callbacks.
            return downloadOkHttpClient!!.newBuilder().apply { interceptors().clear() }
                .addInterceptor(DownloadInterceptor(downloadProgressListener))
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
        return downloadOkHttpClient!!
    }
}
