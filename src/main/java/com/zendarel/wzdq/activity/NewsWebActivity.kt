package com.zendarel.wzdq.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zendarel.wzdq.activity.base.BaseActivity

/** A news item's page (the intent's "url"), with its links followed in the same view. */
class NewsWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url"))
    }
}
