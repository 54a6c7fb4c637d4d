package com.zendarel.wzdq.activity

import android.content.Intent
import android.webkit.WebView
import com.zendarel.wzdq.widget.CommonDialog
import com.zendarel.wzdq.widget.WebsiteCategoryItemView

/**
 * What the browser's tabs (KingWeb, WzdqBrowser, WebClickHandler) ask of the screen that hosts them; the home page
 * (BrowserHome) opens a tapped site through onToWebsite.
 */
interface WzdqBrowserController : WebsiteCategoryItemView.WebsiteController {
    fun startIntent(intent: Intent)
    fun showDialog(title: String?, msg: String, leftText: String, rightText: String, cancelable: Boolean, callback: CommonDialog.BtnClickCallback)
    fun showUrlEditor(url: String?)
    fun setToolbarVisible(visible: Boolean)
    fun playVideo(url: String?, title: String?, isLocal: Boolean)
    fun saveAccount(host: String, account: String, pwd: String)
    fun addWebsite()
    fun onUrlChanged(url: String, canGoBack: Boolean, canGoForward: Boolean)
    fun onTitleChanged(title: String)
    fun requestLocationPermission()
    fun handleWebClick(host: String?, x: Float, y: Float, url: String?, hitTestResult: WebView.HitTestResult?)
    fun onTabCountChanged(count: Int)
    fun onWindowAnimationStart()
    fun onFullAnimationStart()
}
