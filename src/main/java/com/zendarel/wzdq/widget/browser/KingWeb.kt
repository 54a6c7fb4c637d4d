/*
 * KingWeb is one browser tab: it holds a WebView and a home-page view that all tabs share, and
 * shows whichever fits the current URL. setState switches the tab between full-page browsing and a
 * card in the tab overview. In the overview a cover image, either a live view or a snapshot, takes
 * the touches. Page events from the WebViewClient and WebChromeClient update mCurrentUrl,
 * mCurrentTitle and mWebData, and reach WzdqBrowserController only while the tab is checked. Four
 * JavaScript bridges let page scripts report videos, login forms, ad rules and home bookmarks,
 * while native code injects scripts after each load. initView, run from the constructor, always
 * fills mWebData, which setState, getKingWebData and the chrome client dereference with !!.
 */
package com.zendarel.wzdq.widget.browser

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.WzdqBrowserController
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.data.WebData
import com.zendarel.wzdq.data.WebVideoData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.HomeBookmarkBean
import com.zendarel.wzdq.db.bean.WebAdBean
import com.zendarel.wzdq.db.dao.WebAdBeanDao
import com.zendarel.wzdq.manager.AdBlockManager
import com.zendarel.wzdq.manager.JsManager
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.GsonProvider
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.HomeBookmarkEvent
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.compressByRatio
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.getUrlDomainName
import com.zendarel.wzdq.util.hideViewOnYTopWithAnim
import com.zendarel.wzdq.util.isForbiddenUrl
import com.zendarel.wzdq.util.kingLog
import com.zendarel.wzdq.util.loadJs
import com.zendarel.wzdq.util.moveViewOnYWithAnim
import com.zendarel.wzdq.util.netAvailable
import com.zendarel.wzdq.util.progressAnim
import com.zendarel.wzdq.util.showViewOnYTopWithAnim
import com.zendarel.wzdq.widget.CommonDialog
import net.telsario.greendao.extensions.dbQueryBuilder
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A tab view that also handles clicks on its own title, cover and refresh/stop button through
 * onClick.
 */
class KingWeb : FrameLayout,
    android.view.View.OnClickListener {

    /**
     * Callbacks to the container of tabs. onWebOperate reports true when a vertical drag on the
     * cover starts and false on release. onWebRemoved fires when the release comes past a third of
     * the tab's height.
     */
    interface KingWebController {
        fun onWebChecked(web: KingWeb)
        fun onWebOperate(operating : Boolean)
        fun onWebRemoved(kingWeb : KingWeb)
    }

    /**
     * States passed to setState. Each one decides whether the WebView is attached, resumed or
     * paused, and whether the cover is shown.
     */
    companion object {
        val STATE_VIEW = 1001
        val STATE_BROWSE = 1002
        val STATE_VIEWTOBROWSE = 1003
        val STATE_BROWSERTOVIEW = 1004
    }

    /**
     * URL, title and checked flag of this tab. It is null only until initView assigns it.
     */
    private var mWebData: WebData? = null
    /**
     * URL to load once the startup home page has been shown. It is set only when the tab is built
     * from saved WebData.
     */
    private var mRestoredUrl: String? = null
    private var mHomePageView: BrowserHome? = null
    /**
     * Full-size bitmap that exists only inside refreshScreenShot. It is recycled once the cover
     * has its scaled copy.
     */
    private var mScreenShot: Bitmap? = null
    var mCurrentTitle: String? = null
    var mCurrentUrl: String? = null
    /**
     * True from the first clearly vertical scroll on the cover until ACTION_UP, when the drag is
     * settled.
     */
    private var mWebOperating = false
    /**
     * Cookie string recorded by FormFinder when a page reports no user data. A later report with
     * the same cookie is ignored.
     */
    var mCurrentCookie: String? = null
    private var mKingWebController: KingWebController? = null
    private var mBrowserController: WzdqBrowserController? = null
    private val TAG = KingWeb::class.java.simpleName
    /**
     * Only a checked tab shows the shared home page and pushes URL and title changes to the
     * browser controller.
     */
    private var mChecked = true
    private var mInBackground = false

    var mWebView: WebView

    private val mWebGestureDetector : GestureDetector
    private val mWebViewGestureDetector : GestureDetector
    /**
     * Recomputed at each page start from the ad white list. When that list is null the previous
     * value stays.
     */
    private var mNeedBlockAd = true
    /**
     * Count of ad requests blocked in this tab. Only updateAdBlockNumView changes it, and it only
     * ever goes up.
     */
    private var mAdBlockedNum = 0
    /**
     * Mirrors the top toolbar's state, so repeated flings in one direction start no repeated
     * animations.
     */
    private var isToolbarShow = true
    /**
     * Target of the message that requestFocusNodeHref fills on a long press.
     */
    private var mClickHandler : WebClickHandler?

    constructor(context: Context?, mHomePageView: BrowserHome?, mWebData: WebData? = null, mBrowserController: WzdqBrowserController?, mInBackground: Boolean = false) : super(context) {
        this.mHomePageView = mHomePageView
        this.mWebData = mWebData
        this.mBrowserController = mBrowserController
        this.mInBackground = mInBackground
        // The WebView and both gesture detectors must exist before initView, which installs the
        // touch listeners that use them.
        mWebView = WebView(context)
        mWebGestureDetector = GestureDetector(context, WebGestureListener())
        mWebViewGestureDetector = GestureDetector(context, WebViewGestureListener())
        // Set before initView, because initView attaches the shared home page only to a checked
        // tab. Tabs opened in the background start unchecked.
        mChecked = !this.mInBackground
        initView(context)
        mClickHandler = WebClickHandler(this.mBrowserController)
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility", "ObsoleteSdkInt")
    private fun initView(context: Context?) {
        // Inflates the tab layout into this FrameLayout. Every findViewById below depends on these
        // ids.
        View.inflate(context, R.layout.view_web, this)

        val settings = mWebView.getSettings()

        settings.javaScriptEnabled = true
        settings.allowFileAccess = true

        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        // Honours the graph-free mode setting at creation. blockImage changes it later.
        settings.blockNetworkImage = SpManager.isGraphFreeModeOn()
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Below API 19 images start off; onPageFinished turns them on after the first load
        // completes.
        settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= 19

        settings.userAgentString = SpManager.getUa()

        // Both clients are inner classes, so they read and write this tab's fields directly.
        mWebView.webViewClient = KingWebViewClient()
        mWebView.webChromeClient = KingWebChromeClient()
        // Page scripts reach native code as window.kingWeb, messageHandlers, formFinder and
        // adBlocker. The injected scripts call these names.
        mWebView.addJavascriptInterface(VideoTagFinder(), "kingWeb")
        mWebView.addJavascriptInterface(HomeBookmarkAdd(), "messageHandlers")
        mWebView.addJavascriptInterface(FormFinder(), "formFinder")
        mWebView.addJavascriptInterface(WebAdBlocker(), "adBlocker")
        // Downloads are never handled in the WebView; the URL goes to another app as an
        // ACTION_VIEW intent.
        mWebView.setDownloadListener { url, _, _, _, _ ->
            mBrowserController?.startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        // The detector only watches for flings and long presses. Returning false leaves scrolling
        // and taps to the WebView.
        mWebView.setOnTouchListener { _, event ->
            mWebViewGestureDetector.onTouchEvent(event)
            false
        }

        // Removing the key listener makes the title read-only text; a click opens the URL editor
        // with the current URL.
        findViewById<EditText>(R.id.webTitle).keyListener = null
        findViewById<EditText>(R.id.webTitle).setOnClickListener(this)
        findViewById<ImageView>(R.id.cover).setOnClickListener(this)
        findViewById<ImageView>(R.id.refreshStopBtn).setOnClickListener(this)
        // The cover handles drag gestures on the page thumbnail
        findViewById<ImageView>(R.id.cover).setOnTouchListener { _, event ->
            mWebGestureDetector.onTouchEvent(event)
            // Runs only when a drag was recognised, so a plain tap never removes or resets the
            // card.
            if (event.action == MotionEvent.ACTION_UP && mWebOperating) {
                mWebOperating = false
                mKingWebController?.onWebOperate(false)
                // A tab dragged a third of its height away is closed; a shorter drag puts it back
                if (Math.abs(findViewById<FrameLayout>(R.id.webRootView).translationY) > height / 3) mKingWebController?.onWebRemoved(this)
                else findViewById<FrameLayout>(R.id.webRootView).apply { moveViewOnYWithAnim(0f); alpha = 1f }
            }
            // Returning false lets the cover's own click handling run as well.
            false
        }

        // The home page view is shared, so only the checked tab takes it at creation.
        if (mChecked) {
            putHomePageToWeb()
        }
        putWebViewToWeb()
        // Every tab starts on the bundled home page, with mCurrentUrl still null.
        gotoUrl("file:///android_asset/wzdqBrowser.html")

        if (mWebData == null) {
            mWebData = WebData("file:///android_asset/wzdqBrowser.html", "", false)
        } else {
            mRestoredUrl = mWebData!!.url
            mCurrentUrl = mWebData!!.url
            mCurrentTitle = mWebData!!.title
            // mCurrentUrl now holds the restored URL, not the home URL, so this call loads the
            // home page again rather than just resetting its position.
            gotoUrl("file:///android_asset/wzdqBrowser.html")
            findViewById<EditText>(R.id.webTitle).setText(mCurrentTitle)
            // Load the restored page once the home page has been shown
            Handler().postDelayed({
                mRestoredUrl?.let { gotoUrl(it) }
            }, 2500)
        }
    }

    /**
     * Runs on the UI thread, posted from shouldInterceptRequest. Each call counts one more blocked
     * request and fills the "{number}" placeholder; for example, the third block writes 3. If the
     * label was hidden, hiding is scheduled 2000 ms later, so a burst of blocks keeps one timer
     * from the first call.
     */
    private fun updateAdBlockNumView() {
        mAdBlockedNum++
        findViewById<TextView>(R.id.adBlockNumView).text = resources.getString(R.string.blockNumberAd).replace("{number}", "" + mAdBlockedNum)
        if (!findViewById<TextView>(R.id.adBlockNumView).isShown) {
            Handler().postDelayed({
                findViewById<TextView>(R.id.adBlockNumView).visibility = View.GONE
            }, 2000)
        }
        findViewById<TextView>(R.id.adBlockNumView).visibility = View.VISIBLE
        // Slides the label's translationX back to 0 over 200 ms with deceleration.
        ObjectAnimator.ofFloat(findViewById(R.id.adBlockNumView), "translationX", if (findViewById<TextView>(R.id.adBlockNumView).isShown) findViewById<TextView>(R.id.adBlockNumView).x else findViewById<TextView>(R.id.adBlockNumView).x + findViewById<TextView>(R.id.adBlockNumView).width, 0f).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
        }.start()
    }

    private fun jsString(value: Any?): String {
        val sb = StringBuilder("'")
        value.toString().forEach { c ->
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                else -> if (c < ' ' || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' || c == '%' || c == '&') {
                    sb.append(String.format("\\u%04x", c.toInt()))
                } else {
                    sb.append(c)
                }
            }
        }
        return sb.append("'").toString()
    }

    /**
     * The home view can have only one parent. Its old box is emptied before it is added here, and
     * nothing happens if it is already in this tab.
     */
    private fun putHomePageToWeb() {
        if (findViewById<FrameLayout>(R.id.homePageBox).indexOfChild(mHomePageView) == -1) {
            (mHomePageView?.parent as? ViewGroup)?.removeAllViews()
            findViewById<FrameLayout>(R.id.homePageBox).addView(mHomePageView)
        }
    }

    /**
     * Adds the WebView only when it is missing from webViewBox. The remove call before it does
     * nothing in that case, because it acts only on a WebView already inside the box.
     */
    private fun putWebViewToWeb() {
        if (findViewById<FrameLayout>(R.id.webViewBox).indexOfChild(mWebView) == -1) {
            removeWebViewFromWeb()
            findViewById<FrameLayout>(R.id.webViewBox).addView(mWebView)
        }
    }

    private fun removeWebViewFromWeb() {
        if (findViewById<FrameLayout>(R.id.webViewBox).indexOfChild(mWebView) != -1) {
            (mWebView.parent as? ViewGroup)?.removeView(mWebView)
        }
    }

    /**
     * In VIEWTOBROWSE a checked tab takes the home page and other tabs show their cover. In BROWSE
     * a checked tab clears any drag offset, attaches and resumes its WebView and hides the cover,
     * while other tabs hide, pause and detach. BROWSERTOVIEW only shows the cover. In VIEW every
     * tab shows its cover. The home-page check at the end runs for every state.
     */
    fun setState(state: Int, isChecked: Boolean) {
        mChecked = isChecked
        mWebData!!.currentChecked = mChecked
        if (state == STATE_VIEWTOBROWSE) {
            if (mChecked) {
                this.visibility = View.VISIBLE
                putHomePageToWeb()
            } else {
                findViewById<ImageView>(R.id.cover).visibility = View.VISIBLE
                this.visibility = View.VISIBLE
            }
        } else if (state == STATE_BROWSE) {
            if (mChecked) {
                findViewById<FrameLayout>(R.id.webRootView).moveViewOnYWithAnim(0f)
                findViewById<FrameLayout>(R.id.webRootView).alpha = 1f

                this.visibility = View.VISIBLE

                putWebViewToWeb()
                mWebView.onResume()
                findViewById<ImageView>(R.id.cover).visibility = View.GONE
            } else {
                this.visibility = View.GONE
                mWebView.onPause()
                removeWebViewFromWeb()
            }
        } else if (state == STATE_BROWSERTOVIEW) {
            this.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.cover).visibility = View.VISIBLE
        } else if (state == STATE_VIEW) {
            findViewById<ImageView>(R.id.cover).visibility = View.VISIBLE
            if (mChecked) {
                // From Lollipop the checked card keeps its live WebView under an empty cover.
                // Older versions draw a snapshot and detach the WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    putWebViewToWeb()
                    mWebView.onResume()

                    findViewById<ImageView>(R.id.cover).setImageBitmap(null)
                } else {
                    refreshScreenShot()
                    removeWebViewFromWeb()
                }
            } else {
                removeWebViewFromWeb()
            }
        }

        // On the home page a checked tab shows the live home view, while other tabs borrow the
        // home view's own screenshot for their cover.
        if (mCurrentUrl.equals("file:///android_asset/wzdqBrowser.html")) {
            if (mChecked) {
                findViewById<FrameLayout>(R.id.homePageBox).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.cover).setImageBitmap(null)
            } else {
                findViewById<ImageView>(R.id.cover).setImageBitmap(mHomePageView?.mScreenShot)
            }
        } else {
            findViewById<FrameLayout>(R.id.homePageBox).visibility = View.GONE
        }
    }

    /**
     * url must not be null. Asking for the home page while already on it only scrolls it back.
     * Offline loads use LOAD_CACHE_ELSE_NETWORK, and the progress bar in onProgressChanged runs
     * only in LOAD_DEFAULT, so autoProgress shows a short progress instead.
     */
    fun gotoUrl(url: String?) {
        if (url!! == "file:///android_asset/wzdqBrowser.html") {
            if (!mCurrentUrl.equals(url)) {
                findViewById<FrameLayout>(R.id.homePageBox).visibility = View.VISIBLE
                mWebView.loadUrl("file:///android_asset/wzdqBrowser.html")
            } else {
                mHomePageView?.resetPosition()
            }
        } else {
            if (url.isForbiddenUrl()) {
                mWebView.loadUrl("file:///android_asset/forbiddenpage.html")
            } else {
                if (context.netAvailable()) {
                    mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
                } else {
                    mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                    autoProgress()
                }
                mWebView.loadUrl(url)
            }
        }
    }

    /**
     * Does nothing on the home page, which has its own screenshot, or before layout while the box
     * still has zero size. The box is drawn into an RGB_565 bitmap and the cover gets the result
     * of compressByRatio(0.5f, 0.5f); the full bitmap is then recycled.
     */
    fun refreshScreenShot() {
        if (!mCurrentUrl.equals("file:///android_asset/wzdqBrowser.html")) {
            if (findViewById<LinearLayout>(R.id.kingWebBox).width != 0 && findViewById<LinearLayout>(R.id.kingWebBox).height != 0) {
                mScreenShot = Bitmap.createBitmap(findViewById<LinearLayout>(R.id.kingWebBox).width, findViewById<LinearLayout>(R.id.kingWebBox).height, Bitmap.Config.RGB_565)
                val canvas = Canvas(mScreenShot)
                findViewById<LinearLayout>(R.id.kingWebBox).draw(canvas)
                findViewById<ImageView>(R.id.cover).setImageBitmap(mScreenShot!!.compressByRatio(0.5f, 0.5f))
                if (mScreenShot != null && !mScreenShot!!.isRecycled) {
                    mScreenShot?.recycle()
                    mScreenShot = null
                }
            }
        }
    }

    fun browserWeb(): WebView {
        return mWebView
    }

    /**
     * History steps are read from the cache first, with the short progress animation. A false
     * result tells the caller that there is no page to go back to.
     */
    fun goBack(): Boolean {
        if (mWebView.canGoBack()) {
            mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            mWebView.goBack()
            autoProgress()
            return true
        }
        return false
    }

    /**
     * Mirrors goBack for forward history, reading from the cache first.
     */
    fun goForward(): Boolean {
        if (mWebView.canGoForward()) {
            mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            mWebView.goForward()
            autoProgress()
            return true
        }
        return false
    }

    /**
     * WebView.pauseTimers acts on the whole process, so this also stops JavaScript timers in every
     * other tab.
     */
    fun pause() {
        mWebView.onPause()
        mWebView.pauseTimers()
    }

    /**
     * Re-reads the user agent and font size on each resume, so settings changed elsewhere take
     * effect here. Levels 0 to 4 map to 50, 70, 100, 150 and 200 percent text zoom, and any other
     * value gives 100; level 3, for example, gives 150%.
     */
    fun resume() {
        mWebView.onResume()
        mWebView.settings.userAgentString = SpManager.getUa()
        when (SpManager.getWebFontSizeLevel()) {
            0 -> {
                mWebView.settings.setTextZoom(50)
            }

            1 -> {
                mWebView.settings.setTextZoom(70)
            }

            2 -> {
                mWebView.settings.setTextZoom(100)
            }

            3 -> {
                mWebView.settings.setTextZoom(150)
            }

            4 -> {
                mWebView.settings.setTextZoom(200)
            }

            else -> {
                mWebView.settings.setTextZoom(100)
            }
        }
        mWebView.resumeTimers()
    }

    @Suppress("DEPRECATION")
    fun blockImage(block: Boolean) {
        mWebView.settings.blockNetworkImage = block
    }

    @Suppress("unused")
    fun checkSelf() {
        putHomePageToWeb()
    }

    fun setKingWebController(controller: KingWebController) {
        mKingWebController = controller
    }

    /**
     * Fills the bar from 0 to 100 in 200 ms and hides it after 200 ms. It stands in for real
     * progress on cache loads, where onProgressChanged leaves the bar alone.
     */
    private fun autoProgress() {
        findViewById<ProgressBar>(R.id.progressBar).progress = 0
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).progressAnim(100, 200)
        Handler().postDelayed({
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }, 200)
    }

    /**
     * view must not be null. The refresh/stop button acts on its tag, which onPageStarted sets to
     * "stop" and onPageFinished sets to "refresh".
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cover -> {
                mKingWebController?.onWebChecked(this)
            }

            R.id.webTitle -> {
                mBrowserController?.showUrlEditor(mCurrentUrl)
            }

            R.id.refreshStopBtn -> {
                if (findViewById<ImageView>(R.id.refreshStopBtn).tag == "stop") {
                    mWebView.stopLoading()
                } else if (findViewById<ImageView>(R.id.refreshStopBtn).tag == "refresh") {
                    if (context.netAvailable()) {
                        mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
                    } else {
                        mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                    }
                    mWebView.reload()
                }
            }
        }
    }

    /**
     * Never null after construction, because initView always assigns mWebData.
     */
    fun getKingWebData() : WebData = mWebData!!

    /**
     * Each direction runs only when the toolbar is in the other state, and it keeps the
     * controller's toolbar in step.
     */
    private fun toolbarAnim(show : Boolean) {
        if (show) {
            if (!isToolbarShow) {
                findViewById<RelativeLayout>(R.id.topToolbarBox).showViewOnYTopWithAnim()
                mBrowserController?.setToolbarVisible(true)
                isToolbarShow = true
            }
        } else {
            if (isToolbarShow) {
                findViewById<RelativeLayout>(R.id.topToolbarBox).hideViewOnYTopWithAnim()
                mBrowserController?.setToolbarVisible(false)
                isToolbarShow = false
            }
        }
    }

    /**
     * Destroys the WebView and drops the controller and home references. mWebView still points to
     * the destroyed view, so the tab cannot be reused.
     */
    fun destroyView() {
        mWebView.destroy()
        mBrowserController = null
        mKingWebController = null
        mHomePageView = null
        mScreenShot = null
    }

    /**
     * Called from page JavaScript with a JSON description of a video. It plays videoSrc, or falls
     * back to the first entry of source; for example, an empty videoSrc with source ["a.mp4",
     * "b.mp4"] plays a.mp4. It then logs an analytics event tagged "title(url)". Malformed JSON is
     * ignored.
     */
    private inner class VideoTagFinder {
        @JavascriptInterface
        fun toPlay(result: String) {
            kingLog(TAG, "" + result)
            try {
                val videoData: WebVideoData? = GsonProvider.gson.fromJson(result, WebVideoData::class.java)
                if (videoData != null) {
                    var realUrl = videoData.videoSrc
                    if (realUrl.isNullOrEmpty() && videoData.source.isNotEmpty()) {
                        realUrl = videoData.source[0]
                    }
                    mBrowserController?.playVideo(realUrl, videoData.title, false)

                    val clickEvent = Bundle()
                    clickEvent.putString(resources.getString(R.string.ga_action), resources.getString(R.string.ga_event_video_play_click))
                    clickEvent.putString(resources.getString(R.string.ga_tag), videoData.title + "(" + realUrl + ")")
                    WzdqApp.mFirebaseAnalytics?.logEvent(resources.getString(R.string.ga_category_video), clickEvent)
                }
            } catch (e: JsonSyntaxException) {
            }
        }
    }

    /**
     * Works in two steps. A report with empty userData records the page's cookie string, but only
     * the first one. A report carrying user data is acted on only when its cookie differs from the
     * recorded one. Host, account and password must all be non-empty before the account is saved,
     * and the recorded cookie is cleared whenever a differing report arrives.
     */
    private inner class FormFinder {
        @JavascriptInterface
        fun onFind(cookieStr: String, userData: String) {
            if (userData.isEmpty()) {
                if (mCurrentCookie == null) {
                    mCurrentCookie = cookieStr
                }
            } else {
                if (cookieStr != mCurrentCookie) {
                    val formFinderData = GsonProvider.gson.fromJson(userData, FormFinderData::class.java)
                    if (formFinderData != null) {
                        if (formFinderData.host.isNullOrEmpty()) {
                            return
                        }
                        if (formFinderData.account.isNullOrEmpty()) {
                            return
                        }
                        if (formFinderData.pwd.isNullOrEmpty()) {
                            return
                        }
                        // A page hands on only its own site's login
                        if (formFinderData.host != mCurrentUrl?.getUrlDomainName()) {
                            return
                        }
                        mBrowserController?.saveAccount(formFinderData.host, formFinderData.account, formFinderData.pwd)
                    }
                    mCurrentCookie = null
                }
            }
        }
    }

    /**
     * Listens to touches on the cover in the overview. A single tap selects the tab, and scrolling
     * drags the card vertically.
     */
    inner class WebGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            mKingWebController?.onWebChecked(this@KingWeb)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // The card follows the finger by the whole offset from the first touch, in raw screen
            // coordinates.
            findViewById<FrameLayout>(R.id.webRootView).translationY = e2!!.rawY - e1!!.rawY
            // A drag begins only on a step larger than 10 dp that is more vertical than
            // horizontal; for example, at density 3 a step of 40 px down and 5 px across passes
            // the 30 px bar.
            if (Math.abs(distanceY) > context.dp2px(10f) && Math.abs(distanceY) > Math.abs(distanceX)) {
                mWebOperating = true
                mKingWebController?.onWebOperate(mWebOperating)
                findViewById<FrameLayout>(R.id.webRootView).alpha = 0.7f
            }
            return true
        }
    }

    /**
     * Listens to touches on the WebView itself for toolbar flings and link long presses.
     */
    inner class WebViewGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (SpManager.isFullScreenModeOn()) {
                val vc = ViewConfiguration.get(context)
                val maxFlingVelocity: Float = vc.scaledMaximumFlingVelocity.toFloat()
                // Velocity as a percentage of the maximum fling speed. With a maximum of 8000 and
                // velocityY of -1200 the result is -15, below -10, so the toolbar hides. Values
                // from -10 to 10 change nothing.
                val result = 100 * velocityY / maxFlingVelocity
                when {
                    result < -10 -> toolbarAnim(false)
                    result > 10 -> toolbarAnim(true)
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onLongPress(e: MotionEvent?) {
            super.onLongPress(e)

            // requestFocusNodeHref fills the message with the pressed link's data and sends it to
            // mClickHandler. setData adds the page's domain, the press point in dp and the
            // hit-test result; for example, x = 300 px at density 3 gives 100.
            mClickHandler!!.obtainMessage()?.let {
                it.target = mClickHandler
                mWebView.requestFocusNodeHref(it)

                mCurrentUrl?.let { url ->
                    val density = resources.displayMetrics.density
                    val x = e!!.x / density
                    val y = e.y / density
                    val hitTestResult = mWebView.hitTestResult
                    mClickHandler!!.setData(url.getUrlDomainName(), x, y, hitTestResult)
                }
            }
        }
    }

    /**
     * Tracks navigation, switches between home and web views, filters link schemes and drops
     * blacklisted ad requests.
     */
    private inner class KingWebViewClient : WebViewClient() {
        /**
         * Sets mCurrentUrl before the checks below, which compare against the home URL. Home page
         * starts hide the WebView and the refresh button and force the toolbar visible. Other
         * pages put the button into stop mode.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mCurrentUrl = url
            if (mChecked) {
                mBrowserController?.onUrlChanged(mCurrentUrl!!, mWebView.canGoBack(), mWebView.canGoForward())
            }

            if (mChecked) {
                if (mCurrentUrl.equals("file:///android_asset/wzdqBrowser.html")) {
                    mWebView.visibility = View.GONE
                    findViewById<FrameLayout>(R.id.homePageBox).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.refreshStopBtn).visibility = View.INVISIBLE
                    mBrowserController?.setToolbarVisible(true)
                } else {
                    mWebView.visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.homePageBox).visibility = View.GONE
                    findViewById<ImageView>(R.id.refreshStopBtn).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.refreshStopBtn).setImageResource(R.drawable.icon_edittext_clear)
                    findViewById<ImageView>(R.id.refreshStopBtn).tag = "stop"

                    // Sites on the white list are not ad-blocked
                    AdBlockManager.mWebAdWhiteList?.let {
                        // The URL must have a domain, because its lowercase name is looked up in
                        // the white list with !!.
                        mNeedBlockAd = !it.contains(mCurrentUrl!!.getUrlDomainName()!!.toLowerCase())
                    }
                }
            }
        }

        /**
         * When a page finishes, saved rules run, the button returns to refresh mode, images are
         * enabled and the cache mode follows connectivity again. That last step undoes the
         * cache-first mode set by goBack, goForward or offline loads.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            val domain = url!!.getUrlDomainName()

            // Re-apply the ad rules the user saved for this domain
            val daoSession = DaoSessionProvider.getDaoSession()!!
            // One stored row produces one autoBlockUserAd call, with its five fields escaped by
            // jsString.
            val adRules = daoSession.webAdBeanDao.dbQueryBuilder().where(WebAdBeanDao.Properties.Domain.eq(domain)).list()
            for (i in adRules.indices) {
                val tid = adRules[i].tid
                val tn = adRules[i].tn
                val src = adRules[i].src
                val href = adRules[i].href
                val cotent = adRules[i].cotent
                view!!.loadJs("autoBlockUserAd(" + jsString(tid) + "," + jsString(tn) + "," + jsString(src) + "," + jsString(href) + "," + jsString(cotent) + ")")
            }

            findViewById<ImageView>(R.id.refreshStopBtn).setImageResource(R.drawable.icon_web_refresh)
            findViewById<ImageView>(R.id.refreshStopBtn).tag = "refresh"

            if (!view!!.settings.loadsImagesAutomatically) {
                view.settings.loadsImagesAutomatically = true
            }

            if (context.netAvailable()) {
                mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            } else {
                mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
        }

        /**
         * Any certificate error cancels the load, with no prompt to the user.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        /**
         * Only http, https and ftp links stay in the WebView; a forbidden one is redirected to the
         * local block page. mailto links become an email intent, and the page is reloaded. Any
         * other scheme goes through a confirm dialog that offers to open another app. When the
         * user has cancelled it twice for the link's domain, that scheme is dropped silently.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return if (request != null) {
                val url = request.url.toString()
                if (url == null) {
                    false
                } else {
                    return if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                        if (url.isForbiddenUrl()) {
                            view?.loadUrl("file:///android_asset/forbiddenpage.html")
                            true
                        } else {
                            if (url != ("file:///android_asset/wzdqBrowser.html")) {
                                // The form-finder script is injected into the current page before
                                // the WebView follows a web link.
                                view?.loadJs(JsManager.mFormFinderJs)
                            }
                            false
                        }
                    } else if (url.contains("mailto:")) {
                        val mt = MailTo.parse(url)
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
                        intent.putExtra(Intent.EXTRA_TEXT, mt.body)
                        intent.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
                        intent.putExtra(Intent.EXTRA_CC, mt.cc)
                        intent.type = "message/rfc822"
                        mBrowserController?.startIntent(intent)
                        view?.reload()
                        true
                    } else {
                        val url3dApp = url.getUrlDomainName()
                        if (SpManager.get3dAppSchemeForbidNumber(url3dApp) >= 2) {
                            true
                        } else {
                            // Ask before handing the link to another app
                            try {
                                // If the link cannot be parsed as an intent, the exception is
                                // swallowed: no dialog appears and the load is still consumed.
                                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                mBrowserController?.showDialog(null, context.getString(R.string.browserTo3dAppPrompt), context.getString(R.string.cancel), context.getString(R.string.open), true, object : CommonDialog.BtnClickCallback {
                                    override fun onCancelBtnClick(dialog: Dialog) {
                                        SpManager.add3dAppSchemeForbidNumber(url3dApp)
                                    }

                                    override fun onConfirmBtnClick(dialog: Dialog) {
                                        mBrowserController?.startIntent(intent)
                                    }
                                })
                            } catch (ignore: URISyntaxException) {
                            } catch (ignore: ActivityNotFoundException) {
                            }
                            true
                        }
                    }
                }
            } else {
                true
            }
        }

        /**
         * Used on older platforms. Unlike the request version, the cancel count is keyed on the
         * current page's domain, and nothing happens when that domain is unknown.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (url == null) {
                false
            } else {
                return if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    if (url.isForbiddenUrl()) {
                        view?.loadUrl("file:///android_asset/forbiddenpage.html")
                        true
                    } else {
                        if (url != ("file:///android_asset/wzdqBrowser.html")) {
                            view?.loadJs(JsManager.mFormFinderJs)
                        }
                        false
                    }
                } else if (url.contains("mailto:")) {
                    val mt = MailTo.parse(url)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
                    intent.putExtra(Intent.EXTRA_TEXT, mt.body)
                    intent.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
                    intent.putExtra(Intent.EXTRA_CC, mt.cc)
                    intent.type = "message/rfc822"
                    mBrowserController?.startIntent(intent)
                    view?.reload()
                    true
                } else {
                    val url3dApp = mCurrentUrl?.getUrlDomainName()
                    if (url3dApp != null && SpManager.get3dAppSchemeForbidNumber(url3dApp) < 2) {
                        // Ask before handing the link to another app
                        try {
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            mBrowserController?.showDialog(null, context.getString(R.string.browserTo3dAppPrompt), context.getString(R.string.cancel), context.getString(R.string.open), true, object : CommonDialog.BtnClickCallback {
                                override fun onCancelBtnClick(dialog: Dialog) {
                                    SpManager.add3dAppSchemeForbidNumber(url3dApp)
                                }

                                override fun onConfirmBtnClick(dialog: Dialog) {
                                    mBrowserController?.startIntent(intent)
                                }
                            })
                        } catch (ignore: URISyntaxException) {
                        } catch (ignore: ActivityNotFoundException) {
                        }
                        true
                    } else {
                        true
                    }
                }
            }
        }

        /**
         * Called off the UI thread, so the counter update is posted to the label. When
         * auto-blocking is on and the page is not white-listed, any request whose domain is on the
         * black list gets an empty response, whatever its path.
         */
        override fun shouldInterceptRequest(view: WebView?, url: String): WebResourceResponse? {
            if (mNeedBlockAd) {
                if (SpManager.isAutoBlockWebAd()) {
                    if (AdBlockManager.mWebAdBlackList?.contains(url.getUrlDomainName()!!.toLowerCase()) == true) {
                        findViewById<TextView>(R.id.adBlockNumView).post { updateAdBlockNumView() }
                        return WebResourceResponse(null, null, null)
                    }
                }
            }
            return super.shouldInterceptRequest(view, url)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            if (request != null) {
                val url = request.url!!.toString()
                if (mNeedBlockAd) {
                    if (SpManager.isAutoBlockWebAd()) {
                        if (AdBlockManager.mWebAdBlackList?.contains(url.getUrlDomainName()!!.toLowerCase()) == true) {
                            findViewById<TextView>(R.id.adBlockNumView).post { updateAdBlockNumView() }
                            return WebResourceResponse(null, null, null)
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, request)
        }
    }

    /**
     * Page JavaScript sends a JSON ad rule for the current site. insertOrReplace overwrites a row
     * with the same key, and onPageFinished replays the stored rules on that domain.
     */
    private inner class WebAdBlocker {
        @JavascriptInterface
        fun blockAd(result: String) {
            kingLog(TAG, "" + result)
            try {
                val webAdData = GsonProvider.gson.fromJson(result, WebAdBean::class.java) as WebAdBean
                // A page stores rules for its own site only
                if (webAdData.domain != mCurrentUrl?.getUrlDomainName()) return
                val daoSession = DaoSessionProvider.getDaoSession()!!
                daoSession.webAdBeanDao.insertOrReplace(webAdData)
            } catch (e: JsonSyntaxException) {
            }
        }
    }

    /**
     * Builds a home bookmark from the service page's JSON. Its userWebID is a hash of the site
     * URL, and both timestamps are the same formatted time. The event goes out on RxBus, and
     * addCallback(id) is then run on the UI thread via post, since bridge calls do not arrive on
     * it.
     */
    private inner class HomeBookmarkAdd {
        @JavascriptInterface
        fun AddSiteMessageHandler(result: String) {
            // Only the app's own service pages offer sites for the home grid
            if (mCurrentUrl?.getUrlDomainName() != SpManager.getServiceUrl().getUrlDomainName()) return
            try {
                val serverBookmarkData = GsonProvider.gson.fromJson(result, WebHomeBookmarkData::class.java) as WebHomeBookmarkData
                val homeBookmarkBean = HomeBookmarkBean()
                homeBookmarkBean.userWebID = "" + IdUtils.hash(serverBookmarkData.sl, true)
                homeBookmarkBean.serverId = serverBookmarkData.id
                homeBookmarkBean.serverUrl = serverBookmarkData.sl
                homeBookmarkBean.serverName = serverBookmarkData.sn
                homeBookmarkBean.serverImage = serverBookmarkData.ln

                homeBookmarkBean.editState = 1
                // The SSSS pattern writes the milliseconds padded to four digits.
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS")
                val dataTime: String = df.format(Date())
                homeBookmarkBean.addTime = dataTime
                homeBookmarkBean.updateTime = dataTime

                homeBookmarkBean.from = 2

                RxBus.postEvent(HomeBookmarkEvent(homeBookmarkBean))

                val addCallbackJs = "addCallback(" + jsString(serverBookmarkData.id) + ")"

                post { mWebView.loadJs(addCallbackJs) }
            } catch (e: JsonSyntaxException) {
            }
        }

        @JavascriptInterface
        fun AddWebsite() {
            mBrowserController?.addWebsite()
        }
    }

    private inner class KingWebChromeClient : WebChromeClient() {
        @Suppress("DEPRECATION")
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress >= 100) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                mCurrentUrl = view!!.url
                mWebData!!.url = mCurrentUrl
                if (mChecked) {
                    mBrowserController?.onUrlChanged(mCurrentUrl!!, mWebView.canGoBack(), mWebView.canGoForward())
                }

                if (mCurrentUrl!! != "file:///android_asset/wzdqBrowser.html") {
                    view.loadJs(JsManager.mVideoJs)
                    view.loadJs(JsManager.mBlockAdJs)
                    view.loadJs(AdBlockManager.mWebAdJsString)

                    mCurrentUrl?.let {
                        val domain = it.getUrlDomainName()
                        if (domain != null) {
                            // Fill in the account saved for this site
                            val account = SpManager.getWebAccountData(domain)
                            view.loadJs(JsManager.mFormFillJs)
                            view.loadJs("javascript:formFind(" + jsString(if (account.isEmpty()) "" else account[0].account) + "," + jsString(if (account.isEmpty()) "" else account[0].pwd) + ")")
                        }
                    }
                }
            } else {
                if (mWebView.settings.cacheMode == WebSettings.LOAD_DEFAULT) {
                    if (newProgress < 80) {
                        if (!findViewById<ProgressBar>(R.id.progressBar).isShown) {
                            findViewById<ProgressBar>(R.id.progressBar).progress = 0
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        }
                        findViewById<ProgressBar>(R.id.progressBar).progressAnim(80, 600)
                    } else {
                        findViewById<ProgressBar>(R.id.progressBar).progressAnim(100)
                        Handler().postDelayed({
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        }, 300)
                    }
                }
            }
        }

        /**
         * The title is saved to mWebData. The home page's own title leaves the title field empty.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            mCurrentTitle = title
            mWebData!!.title = mCurrentTitle
            if (title.equals(resources.getString(R.string.homePage))) {
                findViewById<EditText>(R.id.webTitle).setText(null)
            } else {
                findViewById<EditText>(R.id.webTitle).setText(title)
            }
            if (mChecked) mBrowserController?.onTitleChanged(mCurrentTitle!!)
        }

        /**
         * Asks the controller for the runtime permission, then shows a dialog naming the origin.
         * An origin over 50 characters is cut to its first 50 plus "..."; 60 characters, for
         * example, show 50. Either answer is passed with retain set to true, so the WebView
         * remembers it for that origin.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            mBrowserController?.requestLocationPermission()
            val host = if (origin != null) {
                if (origin.length > 50) {
                    origin.subSequence(0, 50).toString() + "..."
                } else {
                    origin
                }
            } else {
                ""
            }
            mBrowserController?.showDialog(null, host + resources.getString(R.string.webPageRequestLocationPrompt), resources.getString(R.string.notAllow), resources.getString(R.string.allow), true, object : CommonDialog.BtnClickCallback {
                override fun onCancelBtnClick(dialog: Dialog) {
                    callback?.invoke(origin, false, true)
                }

                override fun onConfirmBtnClick(dialog: Dialog) {
                    callback?.invoke(origin, true, true)
                }
            })
        }
    }
}
