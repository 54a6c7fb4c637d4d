/*
 * Hosts one WzdqBrowser, wires the bottom toolbars' buttons to it, and acts as its controller. The
 * tabs report URL, title, tab count and window animations back to this activity, and ask it to
 * start intents, show dialogs, play video and open the long-press menu. At creation ten presenters
 * are started; their success callbacks pass each piece of home-page content straight into the
 * browser, and their fail and start callbacks do nothing. The current URL and title (set by
 * onUrlChanged and onTitleChanged) are shared with the home menu, addWebsite and history
 * recording, and handleWebClick fills the long-press fields before the menu's item callbacks read
 * them. Bookmarks and history are written through the DaoSession, keyed by IdUtils.hash of the
 * URL.
 */
package com.zendarel.wzdq.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.zendarel.wzdq.R
import com.zendarel.presenter.BaisiVideoContract
import com.zendarel.presenter.BaisiVideoPresenter
import com.zendarel.presenter.HomeNovelContract
import com.zendarel.presenter.HomeNovelPresenter
import com.zendarel.presenter.LiveServerContract
import com.zendarel.presenter.LiveServerPresenter
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.adapter.BlockedAdAdapter
import com.zendarel.wzdq.adapter.HomeMenuAdapter
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.db.bean.HomeBookmarkBean
import com.zendarel.wzdq.db.bean.WebHistoryBean
import com.zendarel.wzdq.db.dao.BookmarkBeanDao
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.presenter.CheckUpdateContract
import com.zendarel.wzdq.presenter.CheckUpdatePresenter
import com.zendarel.wzdq.data.BaisiVideoData
import com.zendarel.wzdq.data.HomeBookmarkData
import com.zendarel.wzdq.data.HomeNovelData
import com.zendarel.wzdq.data.LiveServerData
import com.zendarel.wzdq.data.WeatherData
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.db.bean.HotWordBean
import com.zendarel.wzdq.db.bean.NewsCategoryBean
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.db.bean.WebsiteBean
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
import com.zendarel.wzdq.widget.MenuBean
import com.zendarel.wzdq.widget.ShareBean
import com.zendarel.wzdq.widget.ShareDialog
import com.zendarel.wzdq.widget.UpdateDialog
import com.zendarel.wzdq.widget.WebMenuDialog
import com.zendarel.wzdq.service.DownloadService
import com.zendarel.wzdq.util.getUrlFileName
import com.zendarel.wzdq.widget.browser.KingWeb
import com.zendarel.wzdq.widget.browser.WzdqBrowser
import com.zendarel.wzdq.widget.player.PlayerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_browser.*
import net.telsario.greendao.extensions.dbQueryAll
import net.telsario.greendao.extensions.dbQueryBuilder
import net.telsario.greendao.extensions.dbSaveOrUpdate
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.WeakHashMap

/**
 * The launcher: the browser's tabs (WzdqBrowser) and their toolbars; it does what the tabs ask of it, and fills the
 * home page with the service's content.
 */
class BrowserActivity : BaseActivity(), WzdqBrowserController, WebMenuDialog.WebMenuClickCallback,
        WeatherContract.View, SectionContract.View, HotWordContract.View, RecommendWebsiteContract.View, WebsiteContract.View,
        NewsCategoryContract.View, NewsContract.View, BaisiVideoContract.View, LiveServerContract.View, HomeNovelContract.View,
        HomeBookmarkContract.View {

    companion object {
        /**
         * Shared by the search screen and the bookmark/history screen; both hand back an "url"
         * extra that onActivityResult loads in the current tab.
         */
        const val REQUEST_URL = 0x2001
        /**
         * Passed to checkPermissions when a page asks for the location permissions.
         */
        const val REQUEST_LOCATION = 0x2002
        /**
         * Any result for this code, whatever its result code, starts the automatic update check.
         */
        const val REQUEST_SPLASH = 0x2003
    }

    /**
     * Created in onCreate before any listener, subscription or presenter that calls it, so every
     * callback below can use it.
     */
    private lateinit var mBrowser: WzdqBrowser
    /**
     * The OpenInBackgroundEvent subscription, disposed in onDestroy.
     */
    private var mOpenInBackground: Disposable? = null
    /**
     * The last URL the current tab reported, or null before the first onUrlChanged; the home menu
     * treats null or a non-http value as "not on a page".
     */
    private var mCurrentUrl: String? = null
    /**
     * The current tab's last title, used for bookmarks, shares and home-grid names, with the URL
     * as fallback when it is null or empty.
     */
    private var mCurrentTitle: String? = null

    // What the last long press was on, for the long-press menu's items
    private var mMenuHost: String? = null
    /**
     * The long-press point, passed to the page's blockAdAt script by onBlockAdClick.
     */
    private var mMenuX = 0f
    private var mMenuY = 0f
    /**
     * The link under the long press, possibly null, for the open-in-background and
     * open-in-new-window items.
     */
    private var mMenuUrl: String? = null
    /**
     * Set only when the long press hit an image, otherwise null, so onSaveImageClick has nothing
     * to save.
     */
    private var mMenuImageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        // Each start shows the splash screen first: permissions, settings from the service, crash report, upload
        if (savedInstanceState == null) startActivityForResult(Intent(this, SplashActivity::class.java), REQUEST_SPLASH)
        // Must come before the listeners, the RxBus subscription and loadHome, since all of them
        // call mBrowser.
        mBrowser = WzdqBrowser(this, this)
        browserBox.addView(mBrowser)

        goBackBtn.setOnClickListener { mBrowser.goBack() }
        goForwardBtn.setOnClickListener { mBrowser.goForward() }
        homeBtn.setOnClickListener { mBrowser.toHome() }
        // Switches to the tab overview; onWindowAnimationStart then swaps the browse toolbar for
        // the window toolbar.
        tabCountView.setOnClickListener { mBrowser.stateChange(WzdqBrowser.STATE_WINDOW) }
        menuBtn.setOnClickListener { showHomeMenu() }
        newTabBtn.setOnClickListener { mBrowser.addNewWeb() }
        clearAllTabsBtn.setOnClickListener { mBrowser.clearAllWeb() }
        // Leaves the tab overview for the current tab; onFullAnimationStart brings the browse
        // toolbar back.
        backToWebBtn.setOnClickListener { mBrowser.setCurrentWeb() }

        // observeOn(mainThread) runs the subscriber on the main thread whichever thread posts the
        // event, since opening a tab touches views.
        mOpenInBackground = RxBus.toFlowable(OpenInBackgroundEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { mBrowser.openInBackground(it.url) }
        // Called after mBrowser exists, because every success callback forwards to it.
        loadHome()
    }

    /** The home page's content from the service; sections and sites show their last copy at once. */
    private fun loadHome() {
        // The service finds the city by this device's address on its Wi-Fi network
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Formatter.formatIpAddress turns WifiInfo's int address into dotted IPv4 text for the
        // weather request.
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

    /**
     * Each success callback forwards its data to the browser unchanged; fail and start do nothing,
     * so a failed request leaves that part of the home page as the browser already had it.
     */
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
        // With an empty category list no news request is made; otherwise only the first category's
        // first five items are asked for (index 1, size 5).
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
        // The same hash of the URL that addWebsite uses, so a service bookmark and a page the user
        // adds with the same URL get the same userWebID.
        bean.userWebID = IdUtils.hash(it.sl, true)
        bean.serverId = it.id
        bean.serverUrl = it.sl
        bean.serverName = it.sn
        bean.serverImage = it.ln
        bean.from = 1
        // One event per bookmark, in the service's order.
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
        mBrowser.updateSe()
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
        // Back closes the floating player first, then goes back in the current tab; the activity's
        // default Back runs only when the tab has no history left to go back to.
        if (PlayerManager.isShown()) {
            PlayerManager.dismiss()
        } else if (!mBrowser.goBack()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying an "url" extra loads anything; a cancelled search or bookmark
        // screen changes nothing.
        if (requestCode == REQUEST_URL && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("url")?.let { mBrowser.toUrl(it) }
        }
        // Once the splash screen is done, the update check
        if (requestCode == REQUEST_SPLASH) checkUpdate(false)
    }

    override fun startIntent(intent: Intent) {
        // With no app able to handle the intent, a toast appears instead of the exception ending
        // the activity.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast(R.string.noAppToOpen)
        }
    }

    override fun showDialog(title: String?, msg: String, leftText: String, rightText: String, cancelable: Boolean, callback: CommonDialog.BtnClickCallback) {
        // The wrapper dismisses the dialog before calling the caller's callback, so callers need
        // not dismiss it themselves.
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
        // A null title leaves CommonDialog's own title text in place.
        title?.let { dialog.setTitleText(it) }
        dialog.setCancelBtnText(leftText)
        dialog.setConfirmBtnText(rightText)
    }

    override fun showUrlEditor(url: String?) {
        // The search screen's "url" comes back to onActivityResult and loads in the current tab
        startActivityForResult(Intent(this, SearchActivity::class.java).putExtra("text", url), REQUEST_URL)
    }

    override fun setToolbarVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden toolbar takes no room in the layout.
        browseToolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A null url plays nothing, and a null title becomes an empty one.
     */
    override fun playVideo(url: String?, title: String?, isLocal: Boolean) {
        // Called from the page's script thread
        runOnUiThread { PlayerManager.playVideo(this, url ?: return@runOnUiThread, title.orEmpty(), isLocal, mPlayerCallback) }
    }

    override fun saveAccount(host: String, account: String, pwd: String) {
        // Stored per host through SpManager, overwriting any earlier account for that host as
        // SpManager decides.
        SpManager.saveWebAccountData(host, account, pwd)
    }

    /** Puts the current page on the home page's grid, as a page offering a site does (HomeBookmarkEvent). */
    override fun addWebsite() {
        // Without a current URL nothing is added.
        val url = mCurrentUrl ?: return
        // One timestamp serves as both the add time and the update time.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").format(Date())
        val bean = HomeBookmarkBean()
        bean.userWebID = IdUtils.hash(url, true)
        bean.serverUrl = url
        // An empty or missing title falls back to the URL itself.
        bean.serverName = if (mCurrentTitle.isNullOrEmpty()) url else mCurrentTitle
        bean.editState = 1
        bean.addTime = time
        bean.updateTime = time
        // Posted through runOnUiThread, so the event leaves from the main thread whichever thread
        // called addWebsite.
        runOnUiThread { RxBus.postEvent(HomeBookmarkEvent(bean)) }
    }

    override fun onUrlChanged(url: String, canGoBack: Boolean, canGoForward: Boolean) {
        // Stored for the home menu, addWebsite and recordHistory; the back and forward buttons
        // follow the tab's own history.
        mCurrentUrl = url
        goBackBtn.isEnabled = canGoBack
        goForwardBtn.isEnabled = canGoForward
    }

    override fun onTitleChanged(title: String) {
        mCurrentTitle = title
        // History is written when the title arrives, not when the URL changes, so each record
        // carries a title.
        recordHistory(title)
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
        // For these two hit types WebView's extra is the image's URL; for any other type, or a
        // null hit test, no image URL is kept.
        mMenuImageUrl = if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) hitTestResult.extra else null
        val menu = WebMenuDialog(this)
        menu.setWebMenuClickCallback(this)
        menu.showDialog(url, mMenuImageUrl)
    }

    override fun onOpenInBackgroundClick() {
        // mMenuUrl is passed as it is, even when the long press had no link.
        mBrowser.openInBackground(mMenuUrl)
    }

    override fun onOpenInNewWindowClick() {
        mBrowser.openInNewWindow(mMenuUrl)
    }

    override fun onSaveImageClick() {
        // The file name comes from the image URL, and there is no thumbnail.
        mMenuImageUrl?.let { startDownload(it, it.getUrlFileName(), null) }
    }

    /** Hands a file to DownloadService, which adds it to the downloads screen. */
    private fun startDownload(url: String, name: String, thumbnail: String?) {
        // The service reads the "url", "name" and "thumbnail" extras; thumbnail may be null.
        startService(Intent(this, DownloadService::class.java).putExtra("url", url).putExtra("name", name).putExtra("thumbnail", thumbnail))
    }

    /** Hides the element that was long-pressed and stores it as a rule for its site (adblock.js, adBlocker.blockAd). */
    override fun onBlockAdClick() {
        // JSONObject.quote makes the host a quoted, escaped JavaScript string; for x 120.5, y
        // 300.0 and host example.com the script is blockAdAt(120.5, 300.0, "example.com").
        mBrowser.currentWeb()?.browserWeb()?.loadJs("blockAdAt($mMenuX, $mMenuY, ${JSONObject.quote(mMenuHost)})")
    }

    override fun onTabCountChanged(count: Int) {
        // Shown as a plain number on the tab button.
        tabCountView.text = count.toString()
    }

    override fun onWindowAnimationStart() {
        // Entering the tab overview: its toolbar replaces the browse toolbar.
        browseToolbar.visibility = View.GONE
        windowToolbar.visibility = View.VISIBLE
    }

    override fun onFullAnimationStart() {
        // Back to a page: the browse toolbar returns.
        windowToolbar.visibility = View.GONE
        browseToolbar.visibility = View.VISIBLE
    }

    // The floating player's buttons: share opens the share board for its video
    private val mPlayerCallback = object : PlayerManager.PlayerClickCallback {
        override fun onShareClick(videoPath: String, videoName: String, thumbnail: String?) {
            // The video's name fills both of ShareBean's first two fields, with the video path and
            // thumbnail after them.
            ShareDialog(this@BrowserActivity, ShareBean(videoName, videoName, videoPath, thumbnail)).show()
        }

        override fun onDownloadClick(videoPath: String, videoName: String, thumbnail: String?) {
            // Saves the playing video through DownloadService, with its thumbnail.
            startDownload(videoPath, videoName, thumbnail)
        }

        // Nothing is done when the player closes.
        override fun onDismiss() {
        }
    }

    /** The home menu (the toolbar's menu button): a grid of entries, each with what a tap on it does; a tap closes the menu. */
    private fun showHomeMenu() {
        // Captured once when the menu opens; every entry's action uses this snapshot, not a URL
        // the tab reports later.
        val url = mCurrentUrl
        // A startsWith("http") test also covers https; entries built with onPage as their third
        // argument are disabled off a page, so their url!! is reached only when url is non-null.
        val onPage = url != null && url.startsWith("http")
        // The adapter gets the MenuBeans in this same order, so a tapped position indexes both the
        // bean and its action.
        val entries = listOf<Pair<MenuBean, () -> Unit>>(
                MenuBean(getString(R.string.bookmarkAndHistory), R.drawable.icon_menu_bookmark) to
                        { startActivityForResult(Intent(this, BookmarkAndWebHistoryActivity::class.java), REQUEST_URL) },
                MenuBean(getString(R.string.addBookmark), R.drawable.icon_menu_add_bookmark, onPage) to { addBookmark(url!!) },
                MenuBean(getString(R.string.share), R.drawable.icon_menu_share, onPage) to
                        { ShareDialog(this, ShareBean(mCurrentTitle ?: url!!, url!!, url)).show() },
                // The dot shows new downloads (DownloadService sets it) until the downloads screen is opened
                MenuBean(getString(R.string.downloads), R.drawable.icon_menu_downloads, notify = SpManager.isDownloadNotifyShow()) to {
                    // Clears the downloads dot before the downloads screen opens.
                    SpManager.setDownloadNotifyShow(false)
                    startActivity(Intent(this, FileManagerActivity::class.java))
                },
                MenuBean(getString(R.string.searchEngine), R.drawable.icon_drawable_search) to
                        { startActivity(Intent(this, SeCheckActivity::class.java)) },
                MenuBean(getString(R.string.fontSize), R.drawable.icon_menu_font) to
                        { startActivity(Intent(this, FontSizeSetActivity::class.java)) },
                MenuBean(getString(R.string.blockedAds), R.drawable.icon_menu_blocked_ad) to { showBlockedAds() },
                MenuBean(getString(R.string.checkUpdate), R.drawable.icon_menu_update) to { checkUpdate(true) },
                MenuBean(getString(R.string.userInfo), R.drawable.icon_menu_account) to {
                    // Without stored user data the account entry opens login, otherwise the user's
                    // info.
                    startActivity(Intent(this, if (SpManager.getUserData() == null) LoginActivity::class.java else UserInfoActivity::class.java))
                },
                MenuBean(getString(R.string.incognito), R.drawable.icon_menu_incognito, checked = SpManager.isIncognitoModeOn()) to
                        { SpManager.setIncognitoModeOn(!SpManager.isIncognitoModeOn()) },
                MenuBean(getString(R.string.noImages), R.drawable.icon_menu_no_image, checked = SpManager.isGraphFreeModeOn()) to {
                    // Toggles the stored no-images flag, then applies the new value to the browser
                    // at once.
                    SpManager.setGraphFreeModeOn(!SpManager.isGraphFreeModeOn())
                    mBrowser.setImageBlock(SpManager.isGraphFreeModeOn())
                },
                MenuBean(getString(R.string.fullScreen), R.drawable.icon_menu_full_screen, checked = SpManager.isFullScreenModeOn()) to
                        { SpManager.setFullScreenModeOn(!SpManager.isFullScreenModeOn()) },
                MenuBean(getString(R.string.adBlock), R.drawable.icon_menu_ad_block, checked = SpManager.isAutoBlockWebAd()) to
                        { SpManager.setAutoBlockWebAd(!SpManager.isAutoBlockWebAd()) },
                MenuBean(getString(R.string.pageRecovery), R.drawable.icon_menu_page_recovery, checked = SpManager.isPageRecovery()) to
                        { SpManager.setPageRecovery(!SpManager.isPageRecovery()) })
        // A bottom sheet the width of the screen, sized to its content.
        val dialog = Dialog(this, R.style.commonDialog)
        dialog.setContentView(R.layout.dialog_home_menu)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val adapter = HomeMenuAdapter(this, entries.map { it.first }.toMutableList())
        adapter.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<MenuBean> {
            override fun onItemClick(position: Int, data: MenuBean) {
                // A tap on a disabled entry does nothing and leaves the menu open.
                if (!data.enable) return
                // The menu closes before the action runs, so an opened screen or dialog is not
                // covered by it.
                dialog.dismiss()
                entries[position].second()
            }

            override fun onItemLongClick(position: Int, data: MenuBean) {
            }
        })
        val list = dialog.findViewById<RecyclerView>(R.id.menuList)
        // Entries are laid out four to a row.
        list.layoutManager = GridLayoutManager(this, 4)
        list.adapter = adapter
        dialog.show()
    }

    /** The page in bookmarks, as BookmarkFragment lists them (newest saveDate first); a page kept before gets its new title and date. */
    private fun addBookmark(url: String) {
        // getDaoSession()!! throws if no session is there.
        val dao = DaoSessionProvider.getDaoSession()!!.bookmarkBeanDao
        val webId = IdUtils.hash(url, true)
        // Looked up by the URL's hash; if several rows match, the first is updated.
        val bean = dao.dbQueryBuilder().where(BookmarkBeanDao.Properties.UserWebID.eq(webId)).list().firstOrNull()
                ?: BookmarkBean(null, webId, null, url, null, null, null, null)
        // Whether new or found, the bookmark takes the current title, or the URL when the title is
        // empty.
        bean.title = if (mCurrentTitle.isNullOrEmpty()) url else mCurrentTitle
        bean.saveDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").format(Date())
        // A new bean has a null id and is inserted; a found one is updated in place.
        dao.dbSaveOrUpdate(bean)
        toast(R.string.bookmarkAdded)
    }

    /** The sites whose elements the user blocked, a row each; a row's delete drops that site's rules. */
    private fun showBlockedAds() {
        // One row per domain; distinctBy keeps the first rule found for each domain.
        val sites = DaoSessionProvider.getDaoSession()!!.webAdBeanDao.dbQueryAll().distinctBy { it.domain }
        val dialog = Dialog(this, R.style.commonDialog)
        dialog.setContentView(R.layout.dialog_blocked_ad)
        val list = dialog.findViewById<RecyclerView>(R.id.blockedAdList)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter gets its own mutable copy of the list.
        list.adapter = BlockedAdAdapter(this, sites.toMutableList())
        dialog.show()
    }

    // The update check: after the splash screen at each start, and from the menu, which also tells when there is none
    private var mUserCheckedUpdate = false
    /**
     * Built with the activity, with one anonymous view; mUserCheckedUpdate decides whether its
     * results are toasted.
     */
    private val mUpdatePresenter = CheckUpdatePresenter(object : CheckUpdateContract.View {
        override fun checkUpdateStart() {
        }

        override fun onNoUpdate() {
            // The automatic check after the splash screen stays silent when there is no update.
            if (mUserCheckedUpdate) toast(R.string.noNewVersion)
        }

        /** A forced update can't be put off: no cancel, Back does nothing, and the dialog stays after "update". */
        override fun onUpdateAvailable(force: Boolean, versionName: String, downloadUrl: String, content: String) {
            val dialog = UpdateDialog(this@BrowserActivity)
            dialog.setBtnClickCallback(object : UpdateDialog.BtnClickCallback {
                override fun onConfirmBtnClick(dialog: Dialog) {
                    // Opens the download URL in another app through startIntent, which toasts when
                    // no app can handle it.
                    startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                    if (!force) dialog.dismiss()
                }

                override fun onCancelBtnClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            dialog.showUpdateDialog(versionName, content, !force)
        }

        override fun checkUpdateFail(status: String, msg: String) {
            // A failed automatic check is silent; one asked for from the menu shows a toast.
            if (mUserCheckedUpdate) toast(R.string.checkUpdateFail)
        }
    })

    private fun checkUpdate(userAsked: Boolean) {
        // Set before the request, so its callbacks read who asked; a later call replaces the flag
        // even while an earlier check is still pending.
        mUserCheckedUpdate = userAsked
        // The same presenter serves both the automatic and the menu check.
        mUpdatePresenter.checkUpdate()
    }

    // History: a page of the current tab is recorded once its title is known, not in incognito mode; a page seen
    // before counts one more visit. mHistoryUrls, the last page counted in each tab, keeps a page's later titles
    // and a switch back to its tab from counting again.
    private val mHistoryUrls = WeakHashMap<KingWeb, String>()

    private fun recordHistory(title: String) {
        val url = mCurrentUrl ?: return
        val tab = mBrowser.currentWeb() ?: return
        // Non-http pages (such as the home page), the URL this tab last counted, and anything in
        // incognito mode write nothing.
        if (!url.startsWith("http") || url == mHistoryUrls[tab] || SpManager.isIncognitoModeOn()) return
        // Marked before the database write, so repeated title changes for this URL stop here.
        mHistoryUrls[tab] = url
        val dao = DaoSessionProvider.getDaoSession()!!.webHistoryBeanDao
        val historicalId = IdUtils.hash(url, true)
        // Looked up by the URL's hash; if several rows match, the first one is counted.
        val bean = dao.dbQueryBuilder().where(WebHistoryBeanDao.Properties.HistoricalID.eq(historicalId)).list().firstOrNull()
                ?: WebHistoryBean(null, historicalId, title, url, null, null, 0, null, null)
        // A page seen before takes its newest title.
        bean.title = title
        bean.browseDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").format(Date())
        // New beans start at 0, so a first visit stores 1 and each later counted visit adds one.
        bean.browseNum = bean.browseNum + 1
        // A new bean has a null id and is inserted; a found one is updated.
        dao.dbSaveOrUpdate(bean)
    }
}
