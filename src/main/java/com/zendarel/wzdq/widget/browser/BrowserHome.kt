/*
 * Inflates one layout and fills each of its boxes when a setter is handed data; the list setters
 * clear their box or adapter first, so a later call replaces what an earlier one showed. Taps on
 * lines, recommended sites and home bookmarks go through toWebsite, which drops empty addresses
 * and passes the rest to the controller. Home bookmarks are kept in the database: the grid is read
 * from it at construction, grows through bus events, and a finished drag writes the grid order
 * back as sortingNum. Both bus subscriptions are created with the view and are disposed only once
 * its activity is destroyed.
 */
package com.zendarel.wzdq.widget.browser

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.activity.WzdqBrowserController
import com.zendarel.wzdq.adapter.HomeBookmarkAdapter
import com.zendarel.wzdq.adapter.RecommendWebsiteAdapter
import com.zendarel.wzdq.adapter.SectionAdapter
import com.zendarel.wzdq.adapter.base.CommonFragmentPagerAdapter
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.data.BaisiVideoData
import com.zendarel.wzdq.data.HomeNovelData
import com.zendarel.wzdq.data.LiveServerData
import com.zendarel.wzdq.data.WeatherData
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.HomeBookmarkBean
import com.zendarel.wzdq.db.bean.HotWordBean
import com.zendarel.wzdq.db.bean.NewsCategoryBean
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.db.bean.WebsiteBean
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao
import com.zendarel.wzdq.fragment.NewsFragment
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.CloudSyncEvent
import com.zendarel.wzdq.rx.event.HomeBookmarkEvent
import com.zendarel.wzdq.util.autoAddScheme
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.getRandomCount
import com.zendarel.wzdq.widget.WebsiteCategoryItemView
import com.zendarel.wzdq.widget.recyclerviewdraghelper.ItemTouchHelperCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.view_browser_home.view.*
import net.telsario.greendao.extensions.dbQueryAll
import net.telsario.greendao.extensions.dbQueryBuilder
import net.telsario.greendao.extensions.dbSave
import net.telsario.greendao.extensions.dbUpdate

/**
 * The home page: one view that WzdqBrowser moves into the tab that shows the home asset. A site or item tapped
 * here opens in the browser (the controller's onToWebsite); news items open in NewsWebActivity (NewsFragment).
 */
class BrowserHome(context: Context?, private val mBrowserController: WzdqBrowserController?) : FrameLayout(context),
        NewsFragment.OnRefreshCallback {

    companion object {
        const val HOT_WORD_COUNT = 6
    }

    /** The last picture of the home page, shown on the cover of a home tab in the overview. */
    var mScreenShot: Bitmap? = null

    /**
     * The whole list from setHotWordData, kept so the refresh button can pick again without new
     * data; empty until the first call.
     */
    private var mHotWords: List<HotWordBean> = listOf()
    /**
     * The context parameter is nullable, but these adapters dereference it with !!, so
     * constructing with a null context throws here.
     */
    private val mSectionAdapter = SectionAdapter(context!!, mutableListOf())
    private val mRecommendWebsiteAdapter = RecommendWebsiteAdapter(context!!, mutableListOf())
    private val mHomeBookmarkAdapter = HomeBookmarkAdapter(context!!, mutableListOf())
    /**
     * One fragment per category in tab order, so newsViewPager.currentItem indexes it directly;
     * empty until setNewsCategory.
     */
    private var mNewsFragments: List<NewsFragment> = listOf()
    // Sites that pages (KingWeb's AddSiteMessageHandler, BrowserActivity.addWebsite) or the service offer
    private val mHomeBookmarkEvents: Disposable = RxBus.toFlowable(HomeBookmarkEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { addHomeBookmark(it.bean) }
    // A cloud sync (CloudSyncPresenter) may have replaced the stored ones
    private val mCloudSyncEvents: Disposable = RxBus.toFlowable(CloudSyncEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { loadHomeBookmarks() }

    /**
     * Inflation stays first because any synthetic view property such as homeSearchBox needs the
     * layout; the bookmark load comes last, once the grid has its adapter.
     */
    init {
        View.inflate(context, R.layout.view_browser_home, this)
        homeSearchBox.setOnClickListener { mBrowserController?.showUrlEditor(null) }
        updateSe()
        sectionList.layoutManager = GridLayoutManager(context, 5)
        sectionList.adapter = mSectionAdapter
        recommendWebsiteList.layoutManager = GridLayoutManager(context, 5)
        recommendWebsiteList.adapter = mRecommendWebsiteAdapter
        mRecommendWebsiteAdapter.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<WebsiteBean> {
            override fun onItemClick(position: Int, data: WebsiteBean) = toWebsite(data.webName, data.webUrl)
            override fun onItemLongClick(position: Int, data: WebsiteBean) {}
        })
        refreshHotWordBtn.setOnClickListener { refreshHotWord() }
        // getOrNull turns a tap before setNewsCategory, or with an empty category list, into no
        // action instead of an index exception.
        newsRefreshBtn.setOnClickListener { mNewsFragments.getOrNull(newsViewPager.currentItem)?.refreshData() }

        // Home bookmarks: a tap opens one, Edit shows the delete buttons, a long press drags one to another place
        homeBookmarkList.layoutManager = GridLayoutManager(context, 5)
        homeBookmarkList.adapter = mHomeBookmarkAdapter
        mHomeBookmarkAdapter.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<HomeBookmarkBean> {
            override fun onItemClick(position: Int, data: HomeBookmarkBean) {
                // The "add" item opens nothing, and while edit mode is on no item opens, so taps
                // then serve editing only.
                if (data.userWebID != "add" && !mHomeBookmarkAdapter.isEditMode()) toWebsite(data.serverName, data.serverUrl)
            }

            override fun onItemLongClick(position: Int, data: HomeBookmarkBean) {}
        })
        editHomeBookmarkBtn.setOnClickListener {
            mHomeBookmarkAdapter.setEditMode(!mHomeBookmarkAdapter.isEditMode())
            editHomeBookmarkBtn.setText(if (mHomeBookmarkAdapter.isEditMode()) R.string.done else R.string.edit)
        }
        // ItemTouchHelper calls clearView when a dragged item is let go, so the order is stored
        // once per drag rather than on each swap; super runs first so the holder hears the drag
        // end before the save.
        ItemTouchHelper(object : ItemTouchHelperCallback(mHomeBookmarkAdapter) {
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                saveHomeBookmarkOrder()
            }
        }).attachToRecyclerView(homeBookmarkList)
        loadHomeBookmarks()
    }

    // The home page moves between tabs (detached, attached again): it stops taking bookmarks only with its screen
    override fun onDetachedFromWindow() {
        // The cast requires an Activity context. Disposing on every detach would leave a home page
        // that only moved to another tab deaf to later bookmark and sync events.
        if ((context as Activity).isDestroyed) {
            mHomeBookmarkEvents.dispose()
            mCloudSyncEvents.dispose()
        }
        super.onDetachedFromWindow()
    }

    private fun homeBookmarkDao() = DaoSessionProvider.getDaoSession()!!.homeBookmarkBeanDao

    /** The grid shows the stored home bookmarks. */
    private fun loadHomeBookmarks() {
        // Clearing first makes a cloud sync replace the grid instead of appending a second copy of
        // every bookmark.
        mHomeBookmarkAdapter.clear()
        mHomeBookmarkAdapter.addMoreDatas(homeBookmarkDao().dbQueryAll())
        mHomeBookmarkAdapter.resetData()
    }

    /** Keeps a site on the grid once per address (userWebID), after the ones already there. */
    private fun addHomeBookmark(bean: HomeBookmarkBean) {
        val dao = homeBookmarkDao()
        // A bookmark already stored under the same userWebID is reused as is; only a new one gets
        // a sortingNum and is saved.
        val saved = dao.dbQueryBuilder().where(HomeBookmarkBeanDao.Properties.UserWebID.eq(bean.userWebID)).list().firstOrNull()
                ?: bean.also {
                    // Places the new one after the highest stored number: stored 0, 1 and 4 give
                    // 5, and an empty table gives -1 + 1 = 0.
                    it.sortingNum = (dao.dbQueryAll().maxOfOrNull { other -> other.sortingNum } ?: -1) + 1
                    dao.dbSave(it)
                }
        // The adapter is checked separately because a stored bookmark can already be on the grid;
        // a repeated event then adds no second tile.
        if (mHomeBookmarkAdapter.datas.none { it.userWebID == saved.userWebID }) mHomeBookmarkAdapter.addItem(saved)
    }

    /** The grid's order after a drag, kept as each bookmark's sortingNum. */
    private fun saveHomeBookmarkOrder() {
        // Skips the "add" item and items without a userWebID, then numbers the rest from 0 in grid
        // order: a grid of A, add, B stores A as 0 and B as 1.
        val bookmarks = mHomeBookmarkAdapter.datas.filter { it.userWebID != null && it.userWebID != "add" }
        bookmarks.forEachIndexed { index, bean -> bean.sortingNum = index }
        homeBookmarkDao().dbUpdate(bookmarks)
    }

    private fun toWebsite(name: String?, url: String?) {
        // A null or empty url does nothing; a null name is passed on as an empty string.
        if (!url.isNullOrEmpty()) mBrowserController?.onToWebsite(name.orEmpty(), url)
    }

    // A line of text that opens its page
    private fun homeItem(text: String, url: String) = TextView(context).apply {
        this.text = text
        val padding = context.dp2px(8f)
        setPadding(padding, padding, padding, padding)
        setTextColor(ContextCompat.getColorStateList(context, R.color.textcolor_common_gray_alpha))
        setOnClickListener { toWebsite(text, url) }
    }

    fun resetPosition() {
        homeScrollView.scrollTo(0, 0)
    }

    fun refreshScreenShot() {
        // Before layout the size is zero and Bitmap.createBitmap would throw, so the previous
        // screenshot is kept. RGB_565 takes two bytes a pixel, so a 1080 by 1920 page costs about
        // 4 MB per call.
        if (width != 0 && height != 0) {
            mScreenShot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            draw(Canvas(mScreenShot!!))
        }
    }

    /** Shows the chosen search engine's mark in the search box, as the search screen does. */
    fun updateSe() {
        // Compares the stored search URL template as an exact string; any other value falls back
        // to the generic search icon.
        val icon = when (SpManager.getSearchUrl()) {
            "https://m.baidu.com/s?from={key}&word={keyword}" -> R.drawable.icon_se_baidu
            "https://wap.sogou.com/web/sl?keyword={keyword}&bid={key}" -> R.drawable.icon_se_sougou
            "https://yz.m.sm.cn/s?from={key}&q={keyword}" -> R.drawable.icon_se_shenma
            "http://m.so.com/s?q={keyword}&src=home&srcg={key}&nav=0" -> R.drawable.icon_se_360
            else -> R.drawable.icon_drawable_search
        }
        homeSearchBox.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    }

    /** The news tab refreshing or loading a page: its refresh button waits until it is done. */
    override fun onRefresh() {
        newsRefreshBtn.isEnabled = false
    }

    override fun onStopRefresh() = stopRefresh()

    fun stopRefresh() {
        newsRefreshBtn.isEnabled = true
    }

    fun setWeather(data: WeatherData?) {
        // A null WeatherData clears the text; otherwise weatherFormat gets city, weather,
        // temperature and pm25, in that order.
        weatherView.text = data?.let { context.getString(R.string.weatherFormat, it.currentCity, it.weather, it.temperature, it.pm25) }
    }

    fun setSectionData(dataList: List<SectionBean>) {
        mSectionAdapter.clear()
        mSectionAdapter.addMoreDatas(dataList)
    }

    fun setHotWordData(dataList: List<HotWordBean>) {
        mHotWords = dataList
        refreshHotWord()
    }

    /** Shows another choice of the hot words, at most HOT_WORD_COUNT of them. */
    fun refreshHotWord() {
        hotWordBox.removeAllViews()
        // getRandomCount on the list size yields indices into mHotWords; each chosen word becomes
        // a line that opens its url.
        mHotWords.size.getRandomCount(HOT_WORD_COUNT).map { mHotWords[it] }.forEach { hotWordBox.addView(homeItem(it.word, it.url)) }
    }

    fun setRecommendWebsite(dataList: List<WebsiteBean>) {
        mRecommendWebsiteAdapter.clear()
        mRecommendWebsiteAdapter.addMoreDatas(dataList)
    }

    fun setWebsite(data: WebsiteData) {
        websiteBox.removeAllViews()
        // Each category gets its own view; the controller is handed on only when this home page
        // has one.
        data.lstCategory.forEach { category ->
            websiteBox.addView(WebsiteCategoryItemView(context, category).also { view -> mBrowserController?.let { view.setWebsiteController(it) } })
        }
    }

    /** A tab per news category, each a NewsFragment that loads, refreshes and pages its category's news. */
    fun setNewsCategory(categories: List<NewsCategoryBean.CategoryListBean>) {
        // Each fragment gets this view as its refresh callback, and the new list becomes what the
        // refresh button reloads.
        mNewsFragments = categories.map { NewsFragment.newInstance(it.nameEN, this) }
        // Requires a FragmentActivity context. Titles come from nameCN and fragments load by
        // nameEN, both in category order, so tab i shows fragment i.
        newsViewPager.adapter = CommonFragmentPagerAdapter((context as FragmentActivity).supportFragmentManager,
                mNewsFragments.toMutableList<Fragment>(), categories.map { it.nameCN }.toMutableList())
        newsTabLayout.setupWithViewPager(newsViewPager)
    }

    fun setHomeNews(data: NewsRetBean) {
        homeNewsBox.removeAllViews()
        // Only news URLs pass through autoAddScheme; the video, live and novel lists use theirs as
        // given.
        data.newsList.forEach { homeNewsBox.addView(homeItem(it.title, it.originalUrl.autoAddScheme())) }
    }

    fun setHomeVideos(data: BaisiVideoData) {
        videoBox.removeAllViews()
        data.list.forEach { videoBox.addView(homeItem(it.title, it.url)) }
    }

    fun setHomeLiveServer(data: LiveServerData) {
        liveBox.removeAllViews()
        data.list.forEach { liveBox.addView(homeItem(it.name, it.url)) }
    }

    fun setHomeNovel(moreUrl: String, novelList: List<HomeNovelData>, catalogList: List<HomeNovelData>) {
        novelBox.removeAllViews()
        (novelList + catalogList).forEach { novelBox.addView(homeItem(it.title, it.url)) }
        // A More line always closes the list, after novels and catalog entries, even when both are
        // empty.
        novelBox.addView(homeItem(context.getString(R.string.more), moreUrl))
    }
}
