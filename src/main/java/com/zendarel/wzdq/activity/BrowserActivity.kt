package com.zendarel.wzdq.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.webkit.WebView
import com.zendarel.wzdq.R
import com.zendarel.presenter.BaisiVideoContract
import com.zendarel.presenter.BaisiVideoPresenter
import com.zendarel.presenter.HomeNovelContract
import com.zendarel.presenter.HomeNovelPresenter
import com.zendarel.presenter.LiveServerContract
import com.zendarel.presenter.LiveServerPresenter
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.data.BaisiVideoData
import com.zendarel.wzdq.data.HomeBookmarkData
import com.zendarel.wzdq.data.HomeNovelData
import com.zendarel.wzdq.data.LiveServerData
import com.zendarel.wzdq.data.WeatherData
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.db.bean.HomeBookmarkBean
import com.zendarel.wzdq.db.bean.HotWordBean
import com.zendarel.wzdq.db.bean.NewsCategoryBean
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.db.bean.WebsiteBean
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.presenter.HomeBookmarkContract
import com.zendarel.wzdq.presenter.HomeBookmarkPresenter
import com.zendarel.wzdq.presenter.HotWordContract
import com.zendarel.wzdq.presenter.HotWordPresenter
import com.zendarel.wzdq.presenter.NewsCategoryContract
import com.zendarel.wzdq.presenter.NewsCategoryPresenter
import com.zendarel.wzdq.presenter.NewsContract
import com.zendarel.wzdq.presenter.NewsPresenter
import com.zendarel.wzdq.presenter.RecommendWebsiteContract
import com.zendarel.wzdq.presenter.RecommendWebsitePresenter
import com.zendarel.wzdq.presenter.SectionContract
import com.zendarel.wzdq.presenter.SectionPresenter
import com.zendarel.wzdq.presenter.WeatherContract
import com.zendarel.wzdq.presenter.WeatherPresenter
import com.zendarel.wzdq.presenter.WebsiteContract
import com.zendarel.wzdq.presenter.WebsitePresenter
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.HomeBookmarkEvent
import com.zendarel.wzdq.rx.event.OpenInBackgroundEvent
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.checkPermissions
import com.zendarel.wzdq.util.loadJs
import com.zendarel.wzdq.util.toast
import com.zendarel.wzdq.widget.CommonDialog
import com.zendarel.wzdq.widget.WebMenuDialog
import com.zendarel.wzdq.widget.browser.WzdqBrowser
import com.zendarel.wzdq.widget.player.PlayerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_browser.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The launcher: the browser's tabs (WzdqBrowser) and their toolbars; it does what the tabs ask of it, and fills the
 * home page with the service's content.
 */
class BrowserActivity : BaseActivity(), WzdqBrowserController, WebMenuDialog.WebMenuClickCallback,
        WeatherContract.View, SectionContract.View, HotWordContract.View, RecommendWebsiteContract.View, WebsiteContract.View,
        NewsCategoryContract.View, NewsContract.View, BaisiVideoContract.View, LiveServerContract.View, HomeNovelContract.View,
        HomeBookmarkContract.View {

    companion object {
        const val REQUEST_URL = 0x2001
        const val REQUEST_LOCATION = 0x2002
        const val REQUEST_SPLASH = 0x2003
    }

    private lateinit var mBrowser: WzdqBrowser
    private var mOpenInBackground: Disposable? = null
    private var mCurrentUrl: String? = null
    private var mCurrentTitle: String? = null

    // What the last long press was on, for the long-press menu's items
    private var mMenuHost: String? = null
    private var mMenuX = 0f
    private var mMenuY = 0f
    private var mMenuUrl: String? = null
    private var mMenuImageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        // Each start shows the splash screen first: permissions, settings from the service, crash report, upload
        if (savedInstanceState == null) startActivityForResult(Intent(this, SplashActivity::class.java), REQUEST_SPLASH)
        mBrowser = WzdqBrowser(this, this)
        browserBox.addView(mBrowser)

        goBackBtn.setOnClickListener { mBrowser.goBack() }
        goForwardBtn.setOnClickListener { mBrowser.goForward() }
        homeBtn.setOnClickListener { mBrowser.toHome() }
        tabCountView.setOnClickListener { mBrowser.stateChange(WzdqBrowser.STATE_WINDOW) }
        newTabBtn.setOnClickListener { mBrowser.addNewWeb() }
        clearAllTabsBtn.setOnClickListener { mBrowser.clearAllWeb() }
        backToWebBtn.setOnClickListener { mBrowser.setCurrentWeb() }

        mOpenInBackground = RxBus.toFlowable(OpenInBackgroundEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { mBrowser.openInBackground(it.url) }
        loadHome()
    }

    /** The home page's content from the service; sections and sites show their last copy at once. */
    private fun loadHome() {
        // The service finds the city by this device's address on its Wi-Fi network
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        WeatherPresenter(this).getWeatherByIp(Formatter.formatIpAddress(wifi.connectionInfo.ipAddress))
        SectionPresenter(this).getSection()
        HotWordPresenter(this).getHotWord("home")
        RecommendWebsitePresenter(this).getRecommendSite()
        WebsitePresenter(this).getWebsite()
        NewsCategoryPresenter(this).getNewsCategory()
        BaisiVideoPresenter(this).getVideos(0, 1, 10)
        LiveServerPresenter(this).getLiveServer()
        HomeNovelPresenter(this).getHomeNovel()
        HomeBookmarkPresenter(this).getHomeBookmark()
    }

    override fun getWeatherSuccess(weatherData: WeatherData) = mBrowser.setWeather(weatherData)
    override fun getWeatherFail(status: String, msg: String) {}
    override fun getWeatherStart() {}

    override fun getSectionSuccess(sectionList: List<SectionBean>) = mBrowser.setSectionData(sectionList)
    override fun getSectionFail(status: String, msg: String) {}
    override fun getSectionStart() {}

    override fun getHotWordSuccess(dataList: List<HotWordBean>) = mBrowser.setHotWordData(dataList)
    override fun getHotWordFail(status: String, msg: String) {}
    override fun getHotWordStart() {}

    override fun getRecommendWebsiteSuccess(websiteList: List<WebsiteBean>) = mBrowser.setRecommendWebsite(websiteList)
    override fun getRecommendSiteFail(status: String, msg: String) {}
    override fun getRecommendWebsiteStart() {}

    override fun getWebsiteSuccess(websiteData: WebsiteData) = mBrowser.setWebsite(websiteData)
    override fun getWebsiteFail(status: String, msg: String) {}
    override fun getWebsiteStart() {}

    // The news tabs, and the first category's latest news as the home page's headlines
    override fun getNewsCategorySuccess(newsCategoryBean: NewsCategoryBean) {
        mBrowser.setNewsCategory(newsCategoryBean.categoryList)
        newsCategoryBean.categoryList.firstOrNull()?.let { NewsPresenter(this).getNews(it.nameEN, "", "", 1, 5) }
    }
    override fun getNewsCategoryFail(status: String, msg: String) {}
    override fun getNewsCategoryStart() {}

    override fun getNewsSuccess(newsRetBean: NewsRetBean) = mBrowser.setHomeNews(newsRetBean)
    override fun getNewsFail(status: String, msg: String) {}
    override fun getNewsStart() {}

    override fun getVideoSuccess(data: BaisiVideoData) = mBrowser.setHomeVideos(data)
    override fun getVideoFail(status: String, msg: String) {}
    override fun getVideoStart() {}

    override fun getLiveServerSuccess(data: LiveServerData) = mBrowser.setHomeLiveServer(data)
    override fun getLiveServerFail(status: String, msg: String) {}
    override fun getLiveServerStart() {}

    override fun getHomeNovelSuccess(moreUrl: String, novelList: List<HomeNovelData>, novelCatalogList: List<HomeNovelData>) =
            mBrowser.setHomeNovel(moreUrl, novelList, novelCatalogList)
    override fun getHomeNovelFail(status: String, msg: String) {}
    override fun getHomeNovelStart() {}

    // The service's home bookmarks join the grid as a page's do; they stay out of cloud sync (from 1) and can't be deleted
    override fun getHomeBookmarkSuccess(dataList: List<HomeBookmarkData>) = dataList.forEach {
        val bean = HomeBookmarkBean()
        bean.userWebID = IdUtils.hash(it.sl, true)
        bean.serverId = it.id
        bean.serverUrl = it.sl
        bean.serverName = it.sn
        bean.serverImage = it.ln
        bean.from = 1
        RxBus.postEvent(HomeBookmarkEvent(bean))
    }
    override fun getHomeBookmarkFail(status: String, msg: String) {}
    override fun getHomeBookmarkStart() {}

    /** A site tapped on the home page opens in the current tab. */
    override fun onToWebsite(name: String, url: String) {
        mBrowser.toUrl(url)
    }

    override fun onResume() {
        super.onResume()
        mBrowser.resume()
    }

    override fun onPause() {
        super.onPause()
        mBrowser.pause()
        // The tabs' pages as they are now, for page recovery at the next start
        mBrowser.saveWzdqData()
    }

    override fun onDestroy() {
        mOpenInBackground?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (PlayerManager.isShown()) {
            PlayerManager.dismiss()
        } else if (!mBrowser.goBack()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_URL && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("url")?.let { mBrowser.toUrl(it) }
        }
    }

    override fun startIntent(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast(R.string.noAppToOpen)
        }
    }

    override fun showDialog(title: String?, msg: String, leftText: String, rightText: String, cancelable: Boolean, callback: CommonDialog.BtnClickCallback) {
        val dialog = CommonDialog(this, cancelable, msg)
        dialog.setBtnClickCallback(object : CommonDialog.BtnClickCallback {
            override fun onConfirmBtnClick(dialog: Dialog) {
                dialog.dismiss()
                callback.onConfirmBtnClick(dialog)
            }

            override fun onCancelBtnClick(dialog: Dialog) {
                dialog.dismiss()
                callback.onCancelBtnClick(dialog)
            }
        })
        dialog.show()
        title?.let { dialog.setTitleText(it) }
        dialog.setCancelBtnText(leftText)
        dialog.setConfirmBtnText(rightText)
    }

    override fun showUrlEditor(url: String?) {
    }

    override fun setToolbarVisible(visible: Boolean) {
        browseToolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun playVideo(url: String?, title: String?, isLocal: Boolean) {
        // Called from the page's script thread
        runOnUiThread { PlayerManager.playVideo(this, url ?: return@runOnUiThread, title.orEmpty(), isLocal, null) }
    }

    override fun saveAccount(host: String, account: String, pwd: String) {
        SpManager.saveWebAccountData(host, account, pwd)
    }

    /** Puts the current page on the home page's grid, as a page offering a site does (HomeBookmarkEvent). */
    override fun addWebsite() {
        val url = mCurrentUrl ?: return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").format(Date())
        val bean = HomeBookmarkBean()
        bean.userWebID = IdUtils.hash(url, true)
        bean.serverUrl = url
        bean.serverName = if (mCurrentTitle.isNullOrEmpty()) url else mCurrentTitle
        bean.editState = 1
        bean.addTime = time
        bean.updateTime = time
        runOnUiThread { RxBus.postEvent(HomeBookmarkEvent(bean)) }
    }

    override fun onUrlChanged(url: String, canGoBack: Boolean, canGoForward: Boolean) {
        mCurrentUrl = url
        goBackBtn.isEnabled = canGoBack
        goForwardBtn.isEnabled = canGoForward
    }

    override fun onTitleChanged(title: String) {
        mCurrentTitle = title
    }

    override fun requestLocationPermission() {
        checkPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
    }

    override fun handleWebClick(host: String?, x: Float, y: Float, url: String?, hitTestResult: WebView.HitTestResult?) {
        mMenuHost = host
        mMenuX = x
        mMenuY = y
        mMenuUrl = url
        val type = hitTestResult?.type
        mMenuImageUrl = if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) hitTestResult.extra else null
        val menu = WebMenuDialog(this)
        menu.setWebMenuClickCallback(this)
        menu.showDialog(url, mMenuImageUrl)
    }

    override fun onOpenInBackgroundClick() {
        mBrowser.openInBackground(mMenuUrl)
    }

    override fun onOpenInNewWindowClick() {
        mBrowser.openInNewWindow(mMenuUrl)
    }

    override fun onSaveImageClick() {
    }

    /** Hides the element that was long-pressed and stores it as a rule for its site (adblock.js, adBlocker.blockAd). */
    override fun onBlockAdClick() {
        mBrowser.currentWeb()?.browserWeb()?.loadJs("blockAdAt($mMenuX, $mMenuY, ${JSONObject.quote(mMenuHost)})")
    }

    override fun onTabCountChanged(count: Int) {
        tabCountView.text = count.toString()
    }

    override fun onWindowAnimationStart() {
        browseToolbar.visibility = View.GONE
        windowToolbar.visibility = View.VISIBLE
    }

    override fun onFullAnimationStart() {
        windowToolbar.visibility = View.GONE
        browseToolbar.visibility = View.VISIBLE
    }
}
