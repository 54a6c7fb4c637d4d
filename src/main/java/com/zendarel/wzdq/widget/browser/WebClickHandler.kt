/*
 * Forwards a web click to the browser controller. setData first stores the host, touch point and
 * hit-test result, and a later message supplies the url from its "url" bundle entry before
 * handleWebClick is called with all five values.
 */
package com.zendarel.wzdq.widget.browser

import android.os.Handler
import android.os.Message
import android.webkit.WebView

import com.zendarel.wzdq.activity.WzdqBrowserController

class WebClickHandler(private var mBrowserController: WzdqBrowserController?) : Handler() {

    private var mHost: String? = null
    private var mPointX: Float = 0.toFloat()
    private var mPointY: Float = 0.toFloat()
    private var mHitTestResult: WebView.HitTestResult? = null


    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // Messages that arrive before any setData call are dropped.
        if (msg != null && mHost != null && mBrowserController != null) {
            val url = msg.data.getString("url")
            mBrowserController!!.handleWebClick(mHost, mPointX, mPointY, url, mHitTestResult)
        }
    }

    fun setData(host: String, pointX: Float, pointY: Float, hitTestResult: WebView.HitTestResult) {
        mHost = host
        mPointX = pointX
        mPointY = pointY
        mHitTestResult = hitTestResult
    }

}
