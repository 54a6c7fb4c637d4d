/*
 * Shows bookmarks and web history as two swipeable tab pages, lets the user edit either list, and
 * uploads local data for cloud sync. The two fragments are built once and reached both through the
 * pager and directly, so page index 0 is always bookmarks and 1 is history. The edit button's tag
 * holds the edit state: edit mode locks paging and tabs on the current page, and leaving it
 * unlocks them. A sync reads the local database, signs a URL and hands both to the presenter. The
 * presenter then calls back start, success or fail, which spin and stop the sync icon.
 */
package com.zendarel.wzdq.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.adapter.base.CommonFragmentPagerAdapter
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.data.CloudData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.db.bean.WebHistoryBean
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao
import com.zendarel.wzdq.fragment.BookmarkFragment
import com.zendarel.wzdq.fragment.WebHistoryFragment
import com.zendarel.wzdq.manager.ConfigManager
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.GsonProvider
import com.zendarel.wzdq.presenter.CloudSyncContract
import com.zendarel.wzdq.presenter.CloudSyncPresenter
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.clickable
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.getAppVersionName
import com.zendarel.wzdq.util.rotate
import com.zendarel.wzdq.util.toast
import kotlinx.android.synthetic.main.activity_bookmark_history.*
import net.telsario.greendao.extensions.dbQueryBuilder
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Passed to CloudSyncPresenter as its view, so the presenter's results arrive through the three
 * syncCloudData callbacks below.
 */
class BookmarkAndWebHistoryActivity : BaseActivity(), View.OnClickListener, CloudSyncContract.View {
    private val mTag = BookmarkAndWebHistoryActivity::class.java.simpleName

    private var fragmentList: MutableList<Fragment> = mutableListOf()

    private var titleList: MutableList<String> = mutableListOf()
    /**
     * These same instances are put in the pager and also called directly for edit mode and
     * refreshes, so they must not be swapped for new ones.
     */
    private val mBookmarkFragment = BookmarkFragment.newInstance()
    private val mWebHistoryFragment = WebHistoryFragment.newInstance()
    private val cloudSyncPresenter = CloudSyncPresenter(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_history)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        editBtn.setOnClickListener(this)
        loginBtn.setOnClickListener(this)
        syncImage.setOnClickListener(this)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // Each time the page changes, the edit button is shown or hidden again for the list
            // now on screen.
            override fun onPageSelected(position: Int) {
                checkEditable()
            }
        })

        // With only two pages, a limit of 2 keeps both fragments alive, so direct calls such as
        // refreshData reach live views on either page.
        viewPager.offscreenPageLimit = 2
        viewPager.pageMargin = dp2px(5f)
        // Add order sets page indexes: bookmarks at 0 and history at 1, which every currentItem
        // check in this class assumes.
        fragmentList.add(mBookmarkFragment)
        fragmentList.add(mWebHistoryFragment)
        titleList.add(resources.getString(R.string.bookmark))
        titleList.add(resources.getString(R.string.history))

        val adapter = CommonFragmentPagerAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.adapter = adapter

        //将TabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager)

    }

    /**
     * Does nothing when no user is stored. Otherwise it hashes uid, platform, the time in seconds
     * and a fixed suffix. The same seconds value goes out as ts, so the token and the timestamp in
     * the URL match.
     */
    private fun syncCloudData() {
        val userData = SpManager.getUserData()
        if (userData != null) {
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            val toBeSignedStr = "${userData.uid}&${userData.platform}&$currentTimeSeconds&YOUR_TOKEN_SALT"
            val md5 = IdUtils.hash(toBeSignedStr, false)
            val packageName = WzdqApp.instance.packageName
            val qid: String = ConfigManager.getChannel(WzdqApp.instance)
            val url = "${SpManager.getServiceUrl()}browser/datasynch/index.html?token=$md5&snsid=${userData.uid}" +
                    "&pt=${userData.platform}&ts=$currentTimeSeconds&package=$packageName" +
                    "&v=${WzdqApp.instance.getAppVersionName()}&qid=$qid"

            // The !! throws if no DAO session is available.
            val session = DaoSessionProvider.getDaoSession()!!
            val bookmarkList: MutableList<BookmarkBean> = session.bookmarkBeanDao.loadAll()

            // Only the 100 most recent history entries by BrowseDate are sent, not the whole
            // table.
            val webHistoryList =
                    session.webHistoryBeanDao.dbQueryBuilder()
                            .limit(100)
                            .orderDesc(WebHistoryBeanDao.Properties.BrowseDate)
                            .build().list()
            // Home bookmarks whose From is 1 are left out of the upload.
            val homeBookmarkBeanList = session.homeBookmarkBeanDao.dbQueryBuilder()
                    .where(HomeBookmarkBeanDao.Properties.From.notEq(1))
                    .build().list()
            val cloudData = CloudData(bookmarkList, homeBookmarkBeanList, webHistoryList)
            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val jsonStr = GsonProvider.gson.toJson(cloudData)
            val body = RequestBody.create(mediaType, jsonStr)

            cloudSyncPresenter.syncCloudData(url, body)
        }
    }

    override fun syncCloudDataStart() {
        syncImage.rotate()
    }

    /**
     * Each list is refreshed only when the presenter returned it (non-null) and its sync setting
     * is on. Returning an empty history list still refreshes it, but does not show the edit
     * button.
     */
    override fun syncCloudDataSuccess(bookmarkBeanList: List<BookmarkBean>?, webHistoryBeanList: List<WebHistoryBean>?) {
        if (bookmarkBeanList != null) {
            if (SpManager.isSyncBookmarkOn()) {
                mBookmarkFragment.refreshData()
            }
        }
        if (webHistoryBeanList != null) {
            if (SpManager.isSyncHistoryOn()) {
                mWebHistoryFragment.refreshData()
                if (viewPager.currentItem == 1 && webHistoryBeanList.isNotEmpty()) {
                    editBtn.visibility = View.VISIBLE
                }
            }

        }

        // Clears the label when no last sync time is stored; otherwise it shows the label text, a
        // colon, then the time.
        syncTime.text = if (SpManager.getLastSyncTime().isEmpty()) "" else "${resources.getString(R.string.lastSync)}:${SpManager.getLastSyncTime()}"
        // If the icon's tag holds no ObjectAnimator, the safe cast gives null and no spin is
        // stopped.
        val objectAnimator = syncImage.tag as? ObjectAnimator
        objectAnimator?.end()
        toast(R.string.dataSyncSuccess)
    }

    override fun syncCloudDataFail(status: String, msg: String) {
        val objectAnimator = syncImage.tag as? ObjectAnimator
        objectAnimator?.end()
        toast(R.string.dataSyncFail)
    }

    override fun onClick(v: View?) {
        // The !! throws if a null view is passed.
        when (v!!.id) {
            R.id.syncImage -> {
                syncCloudData()
            }
            R.id.loginBtn -> {
                val intent = Intent(this@BookmarkAndWebHistoryActivity, LoginActivity::class.java)
                startActivity(intent)
            }
            R.id.editBtn -> {
                // The tag string drives the toggle; a tag that is neither "edit" nor "cancel"
                // makes the click do nothing.
                if (editBtn.tag == "edit") {
                    changeToEditMode()
                } else if (editBtn.tag == "cancel") {
                    quitEditMode()
                }
            }
        }
    }

    /**
     * Acts only on the fragment at the current page. Swiping, tab clicks and the bottom box are
     * disabled so the page cannot change while editing.
     */
    private fun changeToEditMode() {
        if (viewPager.currentItem == 0) {
            mBookmarkFragment.setEditMode(true)
        } else if (viewPager.currentItem == 1) {
            mWebHistoryFragment.setEditMode(true)
        }
        editBtn.tag = "cancel"
        editBtn.text = getString(R.string.cancel)
        viewPager.setScrollAble(false)
        bottomBox.visibility = View.GONE
        tabLayout.clickable(false)
    }

    /**
     * Public, so other code can leave edit mode. The bottom box comes back after 220 ms, while
     * paging and tabs unlock at once.
     */
    fun quitEditMode() {
        if (viewPager.currentItem == 0) {
            mBookmarkFragment.setEditMode(false)
        } else if (viewPager.currentItem == 1) {
            mWebHistoryFragment.setEditMode(false)
        }
        editBtn.tag = "edit"
        editBtn.text = getString(R.string.edit)
        viewPager.setScrollAble(true)
        Handler().postDelayed({ bottomBox.visibility = View.VISIBLE }, 220)
        tabLayout.clickable(true)
    }

    /**
     * Public; for an index other than 0 or 1 the button is left as it was.
     */
    fun checkEditable() {
        if (viewPager.currentItem == 0) {
            editBtn.visibility = if (mBookmarkFragment.canEditable()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else if (viewPager.currentItem == 1) {
            editBtn.visibility = if (mWebHistoryFragment.canEditable()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The home arrow finishes the activity, and the call still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
