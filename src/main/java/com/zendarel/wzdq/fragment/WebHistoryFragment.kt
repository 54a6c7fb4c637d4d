/*
 * Shows the locally stored browsing history, newest first, under sticky date headers, and lets the
 * host activity switch it into an edit mode for checking and deleting entries. Rows are read from
 * the greenDAO WebHistoryBeanDao into WebHistoryAdapter, and the adapter reports checks, clicks
 * and deletions back through its OperateCallback. Deleting an entry removes its row from the
 * database and the adapter. When a user is stored, it also posts a signed request describing the
 * deletion through BrowserDataOperatePresenter. The adapter exists only after onViewCreated, so
 * setEditMode, canEditable and refreshData depend on that call having run.
 */
package com.zendarel.wzdq.fragment

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.BookmarkAndWebHistoryActivity
import com.zendarel.wzdq.adapter.WebHistoryAdapter
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.dateFormat
import com.zendarel.wzdq.util.getAppVersionName
import com.zendarel.wzdq.util.hideViewOnYWithAnim
import com.zendarel.wzdq.util.isCurrentYear
import com.zendarel.wzdq.util.isToday
import com.zendarel.wzdq.util.isYesterday
import com.zendarel.wzdq.util.setListEmptyView
import com.zendarel.wzdq.util.showViewOnYWithAnim
import com.zendarel.wzdq.data.CloudData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.WebHistoryBean
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao
import com.zendarel.wzdq.manager.ConfigManager
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.GsonProvider
import com.zendarel.wzdq.presenter.BrowserDataOperateContract
import com.zendarel.wzdq.presenter.BrowserDataOperatePresenter
import com.zendarel.wzdq.widget.StickyHeaderDecoration
import kotlinx.android.synthetic.main.fragment_web_history.*
import net.telsario.greendao.extensions.dbDelete
import net.telsario.greendao.extensions.dbQueryBuilder
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [WebHistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WebHistoryFragment : Fragment(), View.OnClickListener, BrowserDataOperateContract.View {

    /**
     * newInstance takes no arguments and sets no Bundle, so a new fragment starts with no saved
     * arguments.
     */
    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         * @return A new instance of fragment WebHistoryFragment.
         */
        fun newInstance() = WebHistoryFragment()
    }

    /**
     * The view is inflated once and reused on later onCreateView calls, so the same list widget
     * and its decorations outlive a destroyed view.
     */
    private var rootView: View? = null
    /**
     * This is null until onViewCreated, so calls made through ?. before then do nothing.
     */
    private var webHistoryAdapter: WebHistoryAdapter? = null
    private var browserDataOperatePresenter: BrowserDataOperatePresenter? = null
    /**
     * This list is handed to the adapter when the adapter is built. Later reloads go through the
     * adapter's clear and addMoreDatas, not through this field.
     */
    private var webHistoryBeanList = mutableListOf<WebHistoryBean>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater!!.inflate(R.layout.fragment_web_history, null)
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned again.
        val parent = rootView!!.parent
        (parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        browserDataOperatePresenter = BrowserDataOperatePresenter(this)
        checkAll.setOnClickListener(this)
        delete.setOnClickListener(this)
        val linearLayoutManager = LinearLayoutManager(context)
        commonList.layoutManager = linearLayoutManager
        // The kept root view keeps its list: the header decoration of an earlier view goes first
        while (commonList.itemDecorationCount > 0) commonList.removeItemDecorationAt(0)
        // getGroupId gives the header label for a position. Today and yesterday get their string
        // resources, other dates in the current year get the formatted date minus its first five
        // characters, and older dates get the full formatted date. For a string shaped like
        // yyyy-MM-dd, substring(5) leaves MM-dd.
        commonList.addItemDecoration(StickyHeaderDecoration(activity, object : StickyHeaderDecoration.DecorationCallback {
            override fun getGroupId(position: Int): String? {
                return try {
                    // If there is no adapter yet, the position has no group.
                    val adapter = webHistoryAdapter ?: return null
                    val date = adapter.datas[position].browseDate
                    when {
                        date.isToday() -> {
                            resources.getString(R.string.today)
                        }
                        date.isYesterday() -> {
                            resources.getString(R.string.yesterday)
                        }
                        date.isCurrentYear() -> {
                            try {
                                //获取年月日
                                val datetime = date.dateFormat()
                                datetime?.substring(5)
                            } catch (e: IndexOutOfBoundsException) {
                                date.dateFormat()
                            }
                        }
                        else -> {
                            date.dateFormat()
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                    null
                }
            }
        }))
        commonList.isNestedScrollingEnabled = true
        webHistoryAdapter = WebHistoryAdapter(context, webHistoryBeanList)
        commonList.adapter = webHistoryAdapter
        webHistoryAdapter?.setOperateCallback(object : WebHistoryAdapter.OperateCallback {
            override fun onQuitEditMode() {
                val bookmarkAndWebHistoryActivity: BookmarkAndWebHistoryActivity? = activity as? BookmarkAndWebHistoryActivity
                bookmarkAndWebHistoryActivity?.quitEditMode()
            }

            // count drives the delete button: with 3 checked it is enabled and reads "Delete(3)";
            // with 0 it is disabled and has no count. The tag set on checkAll is what onClick
            // reads to decide whether the next tap checks or unchecks everything.
            override fun onCheck(count: Int, allChecked: Boolean) {
                if (count > 0) {
                    delete.isEnabled = true
                    delete.text = "${getString(R.string.delete)}($count)"
                    delete.setTextColor(Color.parseColor("#ff4747"))
                } else {
                    delete.isEnabled = false
                    delete.text = "${getString(R.string.delete)}"
                    delete.setTextColor(Color.parseColor("#d8d8d8"))
                }
                if (allChecked) {
                    checkAll.text = getString(R.string.cancelCheckAll)
                    checkAll.tag = "cancelCheckAll"
                } else {
                    checkAll.text = getString(R.string.checkAll)
                    checkAll.tag = "checkAll"
                }
            }

            // The clicked URL goes back to the calling activity as a RESULT_OK extra under "url",
            // and the activity finishes. The analytics event is logged after that.
            override fun onItemClick(data: WebHistoryBean) {
                val intent = Intent()
                intent.putExtra("url", data.url)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
                val bundle = Bundle()
                bundle.putString(getString(R.string.ga_action), getString(R.string.ga_event_history_click))//Event的动作名称
                bundle.putString(getString(R.string.ga_tag), "${data.url}")//Event的标记
                WzdqApp.mFirebaseAnalytics?.logEvent(getString(R.string.ga_category_history), bundle)
            }

            // toMutableList gives deleteHistories a new list, separate from the one the adapter
            // passed in. The beans inside it are the same objects.
            override fun onDelete(dataList: MutableList<WebHistoryBean>) {
                deleteHistories(dataList.toMutableList())
            }
        })
        initData()
    }

    private fun clearHistories(dataList: MutableList<WebHistoryBean>) {
        val daoSession = DaoSessionProvider.getDaoSession()!!
        dataList.forEach {
            val webHistoryBeanDao = daoSession.webHistoryBeanDao
            webHistoryBeanDao.dbDelete(it)
            webHistoryAdapter?.removeItem(it)
        }
        val user = SpManager.getUserData()
        user?.let {
            val ts = System.currentTimeMillis() / 1000
            val signStr = "${user.uid}&${user.platform}&$ts&YOUR_TOKEN_SALT"
            val sign = IdUtils.hash(signStr, false)
            val url =
                "${SpManager.getServiceUrl()}browser/dataoperate/index.html?token=${sign}&snsid=${user.uid}&pt=${user.platform}&ts=${ts}&package=${WzdqApp.instance.packageName}&v=${WzdqApp.instance.getAppVersionName()}&qid=${ConfigManager.getChannel(
                    WzdqApp.instance
                )}"
            val jsonObject = JSONObject()
            dataList.forEach {
                jsonObject.put("historicalID", it.historicalID)
            }
            jsonObject.put("action", "alldel")
            val jsonArray = JSONArray()
            jsonArray.put(jsonObject)
            val json = JSONObject()
            json.put("hrlst", jsonArray)
            val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
            browserDataOperatePresenter?.operateBrowserData(url, requestBody)
        }
        val bookmarkAndWebHistoryActivity: BookmarkAndWebHistoryActivity? = activity as? BookmarkAndWebHistoryActivity
        bookmarkAndWebHistoryActivity?.checkEditable()
        commonList.setListEmptyView(R.drawable.icon_history, getString(R.string.noHistoryPrompt))
    }

    /**
     * Each bean is deleted from the database, removed from the adapter and marked with action
     * "del". The beans then go in as the third list of a CloudData whose first two lists are
     * empty, and this is serialized with Gson. The network request is built only when SpManager
     * returns a user. The local deletion happens whether or not a user is stored.
     */
    private fun deleteHistories(dataList: MutableList<WebHistoryBean>) {
        val daoSession = DaoSessionProvider.getDaoSession()!!
        dataList.forEach {
            val webHistoryBeanDao = daoSession.webHistoryBeanDao
            webHistoryBeanDao.dbDelete(it)
            webHistoryAdapter?.removeItem(it)
            // The flag is set after the row is already deleted, so it only affects the JSON sent
            // to the server, not the database.
            it.action = "del"
        }
        val cloudData = CloudData(arrayListOf(), arrayListOf(), dataList)
        val user = SpManager.getUserData()
        user?.let {
            // ts is in whole seconds. The token is IdUtils.hash of uid, platform, ts and a fixed
            // suffix joined with "&". The same uid, platform and ts also go into the query string
            // next to it.
            val ts = System.currentTimeMillis() / 1000
            val signStr = "${user.uid}&${user.platform}&$ts&YOUR_TOKEN_SALT"
            val sign = IdUtils.hash(signStr, false)
            val url = "${SpManager.getServiceUrl()}browser/dataoperate/index.html?token=${sign}&snsid=${user.uid}&pt=${user.platform}&ts=${ts}&package=${WzdqApp.instance.packageName}&v=${WzdqApp.instance.getAppVersionName()}&qid=${ConfigManager.getChannel(
                    WzdqApp.instance
            )}"
            val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonProvider.gson.toJson(cloudData))
            browserDataOperatePresenter?.operateBrowserData(url, requestBody)
        }
        // This runs after all removals. It does nothing if the host is not a
        // BookmarkAndWebHistoryActivity.
        val bookmarkAndWebHistoryActivity: BookmarkAndWebHistoryActivity? = activity as? BookmarkAndWebHistoryActivity
        bookmarkAndWebHistoryActivity?.checkEditable()
        commonList.setListEmptyView(R.drawable.icon_history, getString(R.string.noHistoryPrompt))
    }

    /**
     * This is the public way for the host to reload the list from the database.
     */
    fun refreshData() {
        initData()
    }

    /**
     * Rows are sorted by BrowseDate, newest first. The adapter is cleared before the new rows are
     * added, so calling this again replaces the data and does not duplicate it. The empty-state
     * view is applied after each reload.
     */
    private fun initData() {
        val daoSession = DaoSessionProvider.getDaoSession()
        val webHistoryBeanDao = daoSession!!.webHistoryBeanDao
        val result = webHistoryBeanDao.dbQueryBuilder().orderDesc(WebHistoryBeanDao.Properties.BrowseDate).build().list()
        webHistoryAdapter?.clear()
        webHistoryAdapter?.addMoreDatas(result)
        commonList.setListEmptyView(R.drawable.icon_history, getString(R.string.noHistoryPrompt))
    }

    /**
     * Entering edit mode unchecks everything and slides operateBox in. Leaving edit mode slides it
     * out. Both animations use 200 as their duration argument.
     */
    fun setEditMode(editMode: Boolean) {
        webHistoryAdapter?.setEditMode(editMode)
        if (editMode) {
            webHistoryAdapter?.unCheckAll()
            operateBox?.let {
                it.showViewOnYWithAnim(200, object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        // The box becomes visible as soon as the animation starts, so it can be
                        // seen while it moves in.
                        operateBox.visibility = View.VISIBLE
                    }
                })
            }
        } else {
            operateBox?.let {
                it.hideViewOnYWithAnim(200, object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // GONE is set only when the hide animation ends, so the box stays visible
                        // while it moves out.
                        operateBox.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
            }
        }
    }

    /**
     * This is true only when the adapter exists and holds at least one entry. It is false before
     * onViewCreated and after the last entry is deleted.
     */
    fun canEditable(): Boolean {
        return webHistoryAdapter != null && webHistoryAdapter!!.mDatas.size > 0
    }

    override fun onClick(v: View?) {
        // A null view throws here.
        when (v!!.id) {
            R.id.checkAll -> {
                //如果点击全选-->全部选中，依次是全部取消全选，全选
                if (checkAll.tag == null || checkAll.tag == "checkAll") {
                    webHistoryAdapter?.checkAll()
                } else {
                    webHistoryAdapter?.unCheckAll()
                }
            }
            R.id.delete -> {
                // Which entries get deleted is decided by the adapter's deleteChecked.
                webHistoryAdapter?.deleteChecked()
            }
            else -> {

            }
        }
    }

    override fun operateBrowserDataSuccess() {

    }

    override fun operateBrowserDataStart() {

    }

    override fun operateBrowserDataFail(status: String, msg: String) {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
