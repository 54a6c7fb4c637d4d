/*
 * Maps RxJava events for Retrofit responses with raw bodies onto three callbacks: successful
 * responses hand their body to onData, HTTP failures and stream errors go to the two-argument
 * onError, and cancelObserve disposes the stored subscription, then calls onCancel.
 */
package com.zendarel.wzdq.net

import com.zendarel.wzdq.util.kingLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import retrofit2.Response

abstract class CommonFileObserver : Observer<Response<ResponseBody>> {
    private val tag = CommonFileObserver::class.java.simpleName
    private var disposable: Disposable? = null

    override fun onNext(t: Response<ResponseBody>) {
        if (t.isSuccessful) {
            // body() may be null even on success, so onData takes a nullable body.
            onData(t.body())
        } else {
            // The status is the HTTP code as text, e.g. 404 becomes "404".
            onError(status = t.code().toString(), msg = t.message())
        }
    }

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        onError(msg = e.message.toString())
        kingLog(tag,e.message.toString())
    }

    /**
     * Before onSubscribe has run, there is no disposable, so only onCancel fires.
     */
    fun cancelObserve() {
        disposable?.dispose()
        onCancel()
    }

    protected abstract fun onError(status: String = "-100", msg: String)


    protected abstract fun onData(retResponseBody: ResponseBody?)


    protected abstract fun onCancel()

}
