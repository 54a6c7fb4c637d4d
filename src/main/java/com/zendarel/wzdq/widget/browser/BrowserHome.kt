package com.zendarel.wzdq.widget.browser

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.WzdqBrowserController
import com.zendarel.wzdq.data.BaisiVideoData
import com.zendarel.wzdq.data.HomeNovelData
import com.zendarel.wzdq.data.LiveServerData
import com.zendarel.wzdq.data.WeatherData
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.db.bean.HotWordBean
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.db.bean.WebsiteBean

/**
 * The home page: one view that WzdqBrowser moves into the tab that shows the home asset. Its content
 * (the setters below) is filled by the home page issue; this is its frame.
 */
class BrowserHome(context: Context?, private val mBrowserController: WzdqBrowserController?) : FrameLayout(context) {

    /** The last picture of the home page, shown on the cover of a home tab in the overview. */
    var mScreenShot: Bitmap? = null

    init {
        View.inflate(context, R.layout.view_browser_home, this)
    }

    fun resetPosition() {
        findViewById<ScrollView>(R.id.homeScrollView).scrollTo(0, 0)
    }

    fun refreshScreenShot() {
        if (width != 0 && height != 0) {
            mScreenShot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            draw(Canvas(mScreenShot!!))
        }
    }

    fun updateSe() {
    }

    fun stopRefresh() {
    }

    fun setWeather(data: WeatherData?) {
    }

    fun setSectionData(dataList: List<SectionBean>) {
    }

    fun setHotWordData(dataList: List<HotWordBean>) {
    }

    fun refreshHotWord() {
    }

    fun setRecommendWebsite(dataList: List<WebsiteBean>) {
    }

    fun setWebsite(data: WebsiteData) {
    }

    fun setHomeNews(data: NewsRetBean) {
    }

    fun setHomeVideos(data: BaisiVideoData) {
    }

    fun setHomeLiveServer(data: LiveServerData) {
    }

    fun setHomeNovel(moreUrl: String, novelList: List<HomeNovelData>, catalogList: List<HomeNovelData>) {
    }
}
