/*
 * Keeps a horizontal strip of browser tabs (KingWeb views inside webBox, inside scrollView) that
 * all share one BrowserHome, and switches between a full-screen mode and a zoomed-out window mode
 * that shows every tab. At construction the tabs are restored from SpManager or a single new tab
 * is created; tabs are then added through addNewWeb or addNewWebInBackground and removed through
 * removeWeb, and each change to the tab list is written back with saveWzdqData. mCurrentWeb marks
 * the selected tab and mCurrentWebState tracks the mode. setCurrentWeb scrolls to a tab and, 300
 * ms later, calls stateChange to go full screen. Tabs call back through KingWebController when
 * they are checked, operated or removed, while the home-page data setters pass their input
 * straight to BrowserHome.
 */
package com.zendarel.wzdq.widget.browser

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.WzdqBrowserController
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.hideViewByChangeWidth
import com.zendarel.wzdq.util.screenWidth
import com.zendarel.wzdq.util.toast
import com.zendarel.wzdq.util.zoomViewWithAnim
import com.zendarel.wzdq.data.BaisiVideoData
import com.zendarel.wzdq.data.HomeNovelData
import com.zendarel.wzdq.data.LiveServerData
import com.zendarel.wzdq.data.WeatherData
import com.zendarel.wzdq.data.WebData
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.db.bean.HotWordBean
import com.zendarel.wzdq.db.bean.NewsCategoryBean
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.db.bean.WebsiteBean
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.widget.ScrollableHorizontalScrollView
import kotlinx.android.synthetic.main.view_wzdq_browser.view.*

class WzdqBrowser : FrameLayout, KingWeb.KingWebController {


    // The selected tab. It is null before any tab is chosen and after all tabs are cleared;
    // currentWeb() then falls back to the first child of webBox.
    private var mCurrentWeb: KingWeb? = null

    private var mBrowserController: WzdqBrowserController? = null

    // Holds one of the companion constants. It is STATE_ANIMING while a zoom animation runs, and
    // addNewWeb adds no tab during that time.
    private var mCurrentWebState: Int = STATE_FULL

    // A single home view that is handed to every KingWeb created here.
    private var mHomePageView: BrowserHome

    // 最大标签数量，包括隐藏的
    private var mMaxTabNum = 20

    // BrowserHome must exist before initView, because the tabs created there receive it.
    constructor(context: Context?, mBrowserController: WzdqBrowserController?) : super(context) {
        this.mBrowserController = mBrowserController
        mHomePageView = BrowserHome(context, this.mBrowserController)
        initView(context)
    }


    // Inflating must come first, because webBox and scrollView come from this layout and both
    // restore and addNewWeb use them.
    private fun initView(context: Context?) {
        View.inflate(context, R.layout.view_wzdq_browser, this)
        if (SpManager.isPageRecovery()) {
            restoreBrowserData()
        } else {
            addNewWeb()
        }
    }


    // Example: with three saved tabs where index 1 is checked, tabs 0 and 2 are first appended at
    // positions 0 and 1. Tab 1 is then inserted at position 1, which gives back the saved order 0,
    // 1, 2. If no entry is checked, index 0 is selected.
    private fun restoreBrowserData() {
        val webDatas = SpManager.getWzdqBrowserData()
        // If nothing is saved, the browser starts with one fresh tab.
        if (webDatas.isNullOrEmpty()) {
            return addNewWeb()
        }
        // 取第一个被选中的标签，没有则取第一个
        var checkedIndex = 0
        for (index in webDatas.indices) {
            if (webDatas[index].currentChecked) {
                checkedIndex = index
                break
            }
        }
        webDatas.forEachIndexed { index, webData ->
            if (index != checkedIndex)
                addNewWebInBackground(webData,inBackground = true)
        }
        // Inserting at checkedIndex after all other tabs are already present puts the checked tab
        // back at its saved place.
        addNewWebInBackground(webDatas[checkedIndex], checkedIndex, false)
        (0 until webDatas.size).filter { it != checkedIndex }.map { webBox.getChildAt(it) as KingWeb }.forEach {
            it.setState(KingWeb.STATE_BROWSE, false)
        }
        val checkedWeb = webBox.getChildAt(checkedIndex) as KingWeb
        // The checked tab is selected only after its first layout, because setCurrentWeb scrolls
        // to web.left, which is only known once the tab has been laid out. The listener removes
        // itself so that it runs once.
        checkedWeb.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                checkedWeb.viewTreeObserver.removeOnGlobalLayoutListener(this)
                checkedWeb.setState(KingWeb.STATE_BROWSE, true)
                setCurrentWeb(checkedWeb, true)
                mBrowserController?.onTabCountChanged(webDatas.size)
            }
        })

    }

    fun updateSe() {
        mHomePageView.updateSe()
    }

    // Caches the first child on demand and returns null when webBox is empty.
    fun currentWeb() = if (mCurrentWeb != null) {
        mCurrentWeb
    } else {
        mCurrentWeb = webBox.getChildAt(0) as? KingWeb
        mCurrentWeb
    }

    // Shows a toast and returns when 20 tabs already exist, and returns without a message while an
    // animation runs. If needChangeState is false, as in openInNewWindow, the current tab's state
    // is left unchanged.
    fun addNewWeb(data: WebData? = null, needChangeState: Boolean = true) {
        if (webBox.childCount >= mMaxTabNum) {
            context.toast(resources.getString(R.string.tabMax))
            return
        }
        if (mCurrentWebState == STATE_ANIMING) return

        if (needChangeState) {
            mCurrentWeb?.setState(KingWeb.STATE_VIEW, false)
        }

        KingWeb(context, mHomePageView, data, mBrowserController).also {
            it.setKingWebController(this)
            // The tab is appended at the end and set to one screen width, so each tab fills one
            // screen page of the scroll strip.
            webBox.addView(it, webBox.childCount)
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.width = it.context.screenWidth()
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.layoutParams = params
            // Selection waits for layout for the same reason as in restore, because left is still
            // 0 before layout.
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setCurrentWeb(it)
                }
            })
            mBrowserController?.onTabCountChanged(webBox.childCount)
        }

        saveWzdqData()
    }


    // Creates and inserts the tab but never selects it, so the caller decides which tab becomes
    // current. position defaults to the end of the strip.
    private fun addNewWebInBackground(data: WebData?, position: Int = webBox.childCount,inBackground:Boolean) {
        KingWeb(context, mHomePageView, data, mBrowserController, inBackground).also {
            it.setKingWebController(this)
            webBox.addView(it, position)
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.width = it.context.screenWidth()
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.layoutParams = params
            mBrowserController?.onTabCountChanged(webBox.childCount)
        }

        saveWzdqData()
    }

    // After appending the tab, it calls setCurrentWeb with no argument, which scrolls back to the
    // current tab and schedules full-screen mode.
    fun openInBackground(url: String?) {
        if (url != null) {
            addNewWebInBackground(WebData(url, "", false),inBackground = true)
            setCurrentWeb()
        }
    }

    fun openInNewWindow(url: String?) {
        if (url != null) {
            addNewWeb(WebData(url, "", false), false)
        }
    }


    // Example: when the selected tab at index 2 of 5 is removed, the next tab moves into index 2
    // and is selected. If the removed tab was the last one (index 4), the new last tab, index 3,
    // is selected instead. Removing the only tab creates a fresh one and resets the home view.
    private fun removeWeb(kingWeb: KingWeb, isRemoveChecked: Boolean, isLastOne: Boolean, removedPosition: Int) {
        kingWeb.destroyView()
        webBox.removeView(kingWeb)
        if (webBox.childCount == 0) {
            mCurrentWeb = null
            addNewWeb()
            mHomePageView.resetPosition()
        } else if (isRemoveChecked) {
            mCurrentWeb = webBox.getChildAt(if (isLastOne) webBox.childCount - 1 else removedPosition) as? KingWeb
            mCurrentWeb?.checkSelf()
            mCurrentWeb?.setState(KingWeb.STATE_VIEW, true)
            reportCurrentWeb()
        }
        mBrowserController?.onTabCountChanged(webBox.childCount)
        saveWzdqData()
    }


    // Index, selection and last-tab flags are read before anything changes, because removeWeb
    // needs the old values. The last tab is removed at once. Any other tab first shrinks to zero
    // width, and it is removed in the update listener when the animated value reaches 0, so the
    // tabs to its right slide over.
    private fun removeWebWithAnim(kingWeb: KingWeb) {
        val removedPosition = webBox.indexOfChild(kingWeb)
        val isRemoveChecked = kingWeb == currentWeb()
        val isLastOne = removedPosition == webBox.childCount - 1
        if (isLastOne) {
            removeWeb(kingWeb, isRemoveChecked, isLastOne, removedPosition)
        } else {
            kingWeb.hideViewByChangeWidth(ValueAnimator.AnimatorUpdateListener {
                val value = (it.animatedValue as Float)
                kingWeb.layoutParams = kingWeb.layoutParams.apply {
                    width = value.toInt()
                }
                if (value == 0f) {
                    removeWeb(kingWeb, isRemoveChecked, isLastOne, removedPosition)
                }
            })
        }
        saveWzdqData()
    }


    // Tab i zooms out over 300 + 20·i ms, so four tabs take 300, 320, 340 and 360 ms and the last
    // child finishes last. Only its end handler removes all views and creates a new tab; the
    // others just hide and destroy their own tab.
    fun clearAllWeb() {
        for (index in 0 until webBox.childCount) {
            val kingWeb = webBox.getChildAt(index) as KingWeb
            kingWeb.zoomViewWithAnim(1f, 0f, (index * 20 + 300).toLong(), object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    mHomePageView.resetPosition()
                    kingWeb.visibility = View.GONE
                    kingWeb.destroyView()

                    // childCount does not change before removeAllViews, so this check matches only
                    // the last tab's index.
                    if (index == webBox.childCount - 1) {
                        webBox.removeAllViews()
                        mCurrentWeb = null
                        addNewWeb()
                        mHomePageView.resetPosition()
                    }
                    saveWzdqData()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }
    }

    // This is the same asset page that toUrl compares against.
    fun toHome() {
        currentWeb()?.gotoUrl("file:///android_asset/wzdqBrowser.html")
    }

    // pauseTabVideo is called for every URL except the home asset page.
    fun toUrl(url: String) {
        currentWeb()?.gotoUrl(url)
        if (url != "file:///android_asset/wzdqBrowser.html") {
            pauseTabVideo()
        }
    }

    // In window mode, back returns to full screen on the current tab and reports the event as
    // handled. In full mode it passes the call to the tab, and returns false when there is no tab.
    fun goBack(): Boolean {
        return if (mCurrentWebState != STATE_FULL) {
            setCurrentWeb()
            true
        } else {
            if (currentWeb() != null) {
                currentWeb()!!.goBack()
            } else false
        }
    }

    fun goForward() {
        currentWeb()!!.goForward()
    }

    fun pause() {
        currentWeb()!!.pause()
    }

    fun resume() {
        currentWeb()!!.resume()
    }

    fun refresh() {
        currentWeb()?.browserWeb()!!.reload()
    }

    fun pauseTabVideo() {
    }

    fun stopRefresh() {
        mHomePageView.stopRefresh()
    }


    fun setWeather(data: WeatherData?) {
        mHomePageView.setWeather(data)
    }


    fun setSectionData(dataList: List<SectionBean>) {
        mHomePageView.setSectionData(dataList)
    }

    fun setHotWordData(dataList: List<HotWordBean>) {
        mHomePageView.setHotWordData(dataList)
    }

    fun refreshHotWord() {
        mHomePageView.refreshHotWord()
    }

    fun setRecommendWebsite(dataList: List<WebsiteBean>) {
        mHomePageView.setRecommendWebsite(dataList)
    }

    fun setWebsite(data: WebsiteData) {
        mHomePageView.setWebsite(data)
    }

    fun setNewsCategory(categories: List<NewsCategoryBean.CategoryListBean>) {
        mHomePageView.setNewsCategory(categories)
    }

    fun setHomeNews(data: NewsRetBean) {
        mHomePageView.setHomeNews(data)
    }

    fun setHomeVideos(data: BaisiVideoData) {
        mHomePageView.setHomeVideos(data)
    }

    fun setHomeLiveServer(data: LiveServerData) {
        mHomePageView.setHomeLiveServer(data)
    }

    fun setHomeNovel(
            moreUrl: String,
            novelList: List<HomeNovelData>,
            catalogList: List<HomeNovelData>
    ) {
        mHomePageView.setHomeNovel(moreUrl, novelList, catalogList)
    }


    // The setting is applied to every open tab.
    fun setImageBlock(block: Boolean) {
        (0 until webBox.childCount).map { webBox.getChildAt(it) as KingWeb }.forEach {
            it.blockImage(block)
        }
    }


    // Entries are written in child order. restoreBrowserData relies on this order and on each
    // entry's currentChecked flag to rebuild the strip.
    fun saveWzdqData() {
        val webDatas = (0 until webBox.childCount).map { webBox.getChildAt(it) as KingWeb }.map { it.getKingWebData() }
        SpManager.setWzdqBrowserData(webDatas)
    }


    // The default argument is mCurrentWeb, so a call with no argument scrolls back to the current
    // tab and returns to full screen. The old tab's screenshot is refreshed only when the
    // selection really changes.
    fun setCurrentWeb(web: KingWeb? = mCurrentWeb, immediately: Boolean = false) {
        if (web == null) return

        if (mCurrentWeb != web) {
            mCurrentWeb?.refreshScreenShot()
        }

        mCurrentWeb = web

        if (immediately) {
            scrollView.scrollTo(web.left, 0)
        } else {
            scrollView.smoothScrollTo(web.left, 0)
        }

        // stateChange(STATE_FULL) runs 300 ms after the scroll starts, on the thread that called
        // this method.
        Handler().postDelayed(Runnable { stateChange(STATE_FULL) }, 300)

    }

    // Home refresh is stopped and its screenshot refreshed on every call, even when the state is
    // already the requested one.
    fun stateChange(state: Int) {
        mHomePageView.stopRefresh()
        mHomePageView.refreshScreenShot()


        if (mCurrentWebState == state) return
        // Window mode: the current tab is paused, each tab gets a transitional state and a 20 dp
        // right margin, and scrollView shrinks from 1.0 to 0.7 over 200 ms.
        if (state == STATE_WINDOW) {
            pause()
            //切换至窗口化
            (0 until webBox.childCount).map { webBox.getChildAt(it) as KingWeb }.forEach {
                it.setState(KingWeb.STATE_BROWSERTOVIEW, it == mCurrentWeb)
                val params = it.layoutParams as LinearLayout.LayoutParams
                params.rightMargin = context.dp2px(20f)
                it.layoutParams = params
            }

            // Posting the scroll lets it use the current tab's left after the new margins have
            // been laid out.
            scrollView.post {
                if (mCurrentWeb != null) {
                    scrollView.scrollTo(mCurrentWeb!!.left, 0)
                }
            }

            scrollView.zoomViewWithAnim(1.0f, 0.7f, 200, object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    mCurrentWebState = STATE_WINDOW
                    (0 until webBox.childCount).map { webBox.getChildAt(it) as KingWeb }.forEach {
                        it.setState(KingWeb.STATE_VIEW, it == mCurrentWeb)
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    mCurrentWebState = STATE_ANIMING
                    // Scrolling is turned on in window mode so the user can swipe between tabs.
                    scrollView.setEnableScrolling(true)
                    mBrowserController?.onWindowAnimationStart()
                }
            })

        } else if (state == STATE_FULL) {
            resume()

            //切换回全屏

            (0 until webBox.childCount).map { webBox.getChildAt(it) as KingWeb }.forEach {
                it.setState(KingWeb.STATE_VIEWTOBROWSE, it == mCurrentWeb)
            }

            scrollView.zoomViewWithAnim(0.7f, 1.0f, 200, object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    mCurrentWebState = STATE_FULL
                    (0 until webBox.childCount).map { webBox.getChildAt(it) as KingWeb }.forEach {
                        val params = it.layoutParams as LinearLayout.LayoutParams
                        params.rightMargin = context.dp2px(0f)
                        it.layoutParams = params
                        it.setState(KingWeb.STATE_BROWSE, it == mCurrentWeb)
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    mCurrentWebState = STATE_ANIMING
                    // Scrolling is turned off in full mode so that swipes reach the page instead
                    // of the strip.
                    scrollView.setEnableScrolling(false)
                    mBrowserController?.onFullAnimationStart()
                }
            })
        }


    }


    // Called when a tab is picked in the strip. It selects the tab and sends its URL, title and
    // navigation state to the controller.
    override fun onWebChecked(web: KingWeb) {
        setCurrentWeb(web)
        reportCurrentWeb()
    }

    // The controller (URL, title, back/forward) follows the current tab.
    private fun reportCurrentWeb() {
        // The values are read through currentWeb(), which falls back to the first child if no tab
        // is selected.
        mBrowserController?.onUrlChanged(
                url = currentWeb()?.mCurrentUrl!!,
                canGoBack = currentWeb()?.browserWeb()!!.canGoBack(),
                canGoForward = currentWeb()?.browserWeb()!!.canGoForward()
        )
        mBrowserController?.onTitleChanged(currentWeb()?.mCurrentTitle!!)
    }

    // While a tab reports that it is being operated, strip scrolling is turned off so the gesture
    // goes to the tab.
    override fun onWebOperate(operating: Boolean) {
        scrollView.setEnableScrolling(operating.not())
    }

    override fun onWebRemoved(kingWeb: KingWeb) {
        removeWebWithAnim(kingWeb)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    // In the code shown, these values are only compared with each other for equality.
    companion object {
        val STATE_WINDOW = 1001
        val STATE_FULL = 1002
        val STATE_ANIMING = 1003
    }
}
