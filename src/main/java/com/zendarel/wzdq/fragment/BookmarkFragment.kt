/*
 * Shows the locally stored bookmarks, newest first, and lets the user act on them. A tap returns a
 * bookmark's url to the hosting activity. A long press opens a popup to delete, edit or open the
 * bookmark in the background, and edit mode allows checking several items and deleting them
 * together. Deletes and edits are written to the local greenDAO table first. When user data
 * exists, the changed beans are then sent as a JSON CloudData body through the presenter to a
 * signed URL. The host activity calls setEditMode, canEditable and refreshData, and the fragment
 * calls back quitEditMode and checkEditable after its data changes, so those methods need the view
 * (commonList, operateBox) to exist.
 */
package com.zendarel.wzdq.fragment

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.BookmarkAndWebHistoryActivity
import com.zendarel.wzdq.activity.EditWebsiteActivity
import com.zendarel.wzdq.adapter.BookmarkAdapter
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.data.CloudData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.db.dao.BookmarkBeanDao
import com.zendarel.wzdq.manager.ConfigManager
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.GsonProvider
import com.zendarel.wzdq.presenter.BrowserDataOperateContract
import com.zendarel.wzdq.presenter.BrowserDataOperatePresenter
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.OpenInBackgroundEvent
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.getAppVersionName
import com.zendarel.wzdq.util.hideViewOnYWithAnim
import com.zendarel.wzdq.util.screenWidth
import com.zendarel.wzdq.util.setListEmptyView
import com.zendarel.wzdq.util.showViewOnYWithAnim
import kotlinx.android.synthetic.main.fragment_bookmark.*
import net.telsario.greendao.extensions.dbDelete
import net.telsario.greendao.extensions.dbQueryBuilder
import net.telsario.greendao.extensions.dbUpdate

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Serves as the click listener for the checkAll and delete buttons and as the presenter's view;
 * its three presenter callbacks are empty, so the result of a sync never changes the UI.
 */
class BookmarkFragment : Fragment(), View.OnClickListener, BrowserDataOperateContract.View {
    /**
     * Kept across view recreation, so the same inflated tree and list are reused when the
     * fragment's view is rebuilt.
     */
    private var rootView: View? = null

    private var bookmarkAdapter: BookmarkAdapter? = null

    private var browserDataOperatePresenter: BrowserDataOperatePresenter? = null

    /**
     * Built lazily on the first long press and then reused for every later one.
     */
    private var menuPopup: PopupWindow? = null

    /**
     * Kept so each showEditMenu call can rebind the three menu items to the bookmark just pressed.
     */
    private var menuPopupContentView: View? = null

    companion object {
        fun newInstance(): BookmarkFragment {
            return BookmarkFragment()
        }
    }

    /**
     * Request code for EditWebsiteActivity; onActivityResult only acts on results carrying it.
     */
    private val REQ_EDITWEBSITE = 0x1001

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater!!.inflate(R.layout.fragment_bookmark, null)
        }
        // A reused rootView may still be attached to the previous container, and a view can have
        // only one parent, so it is detached before being returned.
        val parent = rootView!!.parent as? ViewGroup
        parent?.removeView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        browserDataOperatePresenter = BrowserDataOperatePresenter(this)
        checkAll.setOnClickListener(this)
        delete.setOnClickListener(this)
        commonList.layoutManager = LinearLayoutManager(context)
        commonList.isNestedScrollingEnabled = true
        // The adapter starts over this field's list, which is still empty here; initData then
        // fills it through clear and addMoreDatas.
        bookmarkAdapter = BookmarkAdapter(context, bookmarkBeanList)
        commonList.adapter = bookmarkAdapter
        bookmarkAdapter?.setOperateCallback(object : BookmarkAdapter.OperateCallback {
            // Hands the url back as the activity result and closes the activity, then logs an
            // analytics event; the `+ ""` turns a null url into the text "null".
            override fun onItemClick(data: BookmarkBean) {
                val intent = Intent()
                intent.putExtra("url", data.url)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
                val bundle = Bundle()
                bundle.putString(getString(R.string.ga_action), getString(R.string.ga_event_collection_click))
                bundle.putString(getString(R.string.ga_tag), data.url + "")
                WzdqApp.mFirebaseAnalytics?.logEvent(getString(R.string.ga_category_collection), bundle)
            }

            override fun onItemLongClick(position: Int, data: BookmarkBean) {
                val holder = commonList.findViewHolderForLayoutPosition(position)
                // Each menu choice acts on the bookmark captured by this long press, not on any
                // checked items.
                showEditMenu(holder.itemView, object : EditMenuClickListener {
                    override fun onDeleteClick() {
                        deleteBookmark(listOf(data))
                    }

                    override fun onEditClick() {
                        val bundle = Bundle()
                        bundle.putLong("id", data.id)
                        val intent = Intent(context, EditWebsiteActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, REQ_EDITWEBSITE)
                    }

                    override fun onOpenInBackgroundClick() {
                        RxBus.postEvent(OpenInBackgroundEvent(data.url))
                    }
                })
            }

            // Example: checkedCount 3 enables the button and labels it with "(3)" after the delete
            // text; 0 disables it. The checkAll tag records which action the button takes next,
            // and onClick reads it.
            override fun onCheck(checkedCount: Int, isAllChecked: Boolean) {
                if (checkedCount > 0) {
                    delete.isEnabled = true
                    delete.text = getString(R.string.delete) + "(" + checkedCount + ")"
                    delete.setTextColor(Color.parseColor("#ff4747"))
                } else {
                    delete.isEnabled = false
                    delete.text = getString(R.string.delete) + ""
                    delete.setTextColor(Color.parseColor("#d8d8d8"))
                }
                if (isAllChecked) {
                    checkAll.text = getString(R.string.cancelCheckAll)
                    checkAll.tag = "cancelCheckAll"
                } else {
                    checkAll.text = getString(R.string.checkAll)
                    checkAll.tag = "checkAll"
                }
            }

            override fun onDelete(dataList: List<BookmarkBean>) {
                // Copy first: the adapter removes items while they are deleted
                deleteBookmark(dataList.toList())
            }

            override fun onQuitEditMode() {
                (activity as? BookmarkAndWebHistoryActivity)?.quitEditMode()
            }
        })
        initData()
    }

    /**
     * For each bean, deletes the row, removes it from the adapter and marks it "del" for the
     * server, then sends the whole list as the first part of CloudData with two empty lists. Local
     * deletion happens even when no user data exists; only the sync is skipped.
     */
    private fun deleteBookmark(list: List<BookmarkBean>) {
        val daoSession = DaoSessionProvider.getDaoSession()!!
        list.forEach {
            daoSession.bookmarkBeanDao.dbDelete(it)
            bookmarkAdapter?.removeItem(it)
            it.action = "del"
        }
        val cloudData = CloudData(list, arrayListOf(), arrayListOf())
        val userData = SpManager.getUserData()
        if (userData != null) {
            // Seconds since the epoch, so 12,345,678 ms becomes 12,345 s; the same ts goes into
            // the hashed token and the ts parameter, so the two always match.
            val ts = System.currentTimeMillis() / 1000
            // The token joins uid, platform, ts and a fixed suffix with '&' and is hashed by
            // IdUtils.hash; uid and platform are also sent in plain form as snsid and pt.
            val tokenStr = "${userData.uid}&${userData.platform}&${ts}&YOUR_TOKEN_SALT"
            val packageName = WzdqApp.instance.packageName
            val curVersion = WzdqApp.instance.getAppVersionName()
            val channel = ConfigManager.getChannel(WzdqApp.instance)
            val url = "${SpManager.getServiceUrl()}browser/dataoperate/index.html?token=${IdUtils.hash(tokenStr, false)}&snsid=${userData.uid}&pt=${userData.platform}&ts=${ts}&package=${packageName}&v=${curVersion}&qid=${channel}"
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonProvider.gson.toJson(cloudData))
            browserDataOperatePresenter?.operateBrowserData(url, body)
        }
        (activity as? BookmarkAndWebHistoryActivity)?.checkEditable()
        commonList.setListEmptyView(R.drawable.icon_file, getString(R.string.noBookmarkPrompt))
    }

    /**
     * Follows the same flow as deleteBookmark but tags beans "update" and leaves the adapter
     * alone, because the caller has already changed the in-memory beans and refreshed the list.
     */
    private fun updateBookmark(list: List<BookmarkBean>) {
        val daoSession = DaoSessionProvider.getDaoSession()!!
        list.forEach {
            daoSession.bookmarkBeanDao.dbUpdate(it)
            it.action = "update"
        }
        val cloudData = CloudData(list, arrayListOf(), arrayListOf())
        val userData = SpManager.getUserData()
        if (userData != null) {
            val ts = System.currentTimeMillis() / 1000
            val tokenStr = "${userData.uid}&${userData.platform}&${ts}&YOUR_TOKEN_SALT"
            val packageName = WzdqApp.instance.packageName
            val curVersion = WzdqApp.instance.getAppVersionName()
            val channel = ConfigManager.getChannel(WzdqApp.instance)
            val url = "${SpManager.getServiceUrl()}browser/dataoperate/index.html?token=${IdUtils.hash(tokenStr, false)}&snsid=${userData.uid}&pt=${userData.platform}&ts=${ts}&package=${packageName}&v=${curVersion}&qid=${channel}"
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonProvider.gson.toJson(cloudData))
            browserDataOperatePresenter?.operateBrowserData(url, body)
        }
    }

    private var bookmarkBeanList: MutableList<BookmarkBean> = arrayListOf()

    fun refreshData() {
        initData()
    }

    /**
     * Reloads every bookmark ordered by SaveDate descending and replaces the adapter contents, so
     * the list always mirrors the table. Needs commonList to exist.
     */
    private fun initData() {
        val bookmarkBeanList = DaoSessionProvider.getDaoSession()!!.bookmarkBeanDao
                .dbQueryBuilder()
                .orderDesc(BookmarkBeanDao.Properties.SaveDate)
                .build()
                .list()
        this.bookmarkAdapter?.clear()
        this.bookmarkAdapter?.addMoreDatas(bookmarkBeanList)
        commonList.setListEmptyView(R.drawable.icon_file, getString(R.string.noBookmarkPrompt))
        (activity as? BookmarkAndWebHistoryActivity)?.checkEditable()
    }

    fun setEditMode(editMode: Boolean) {
        bookmarkAdapter?.setEditMode(editMode)
        if (editMode) {
            // Entering edit mode clears checks left from an earlier session, so the delete count
            // starts at zero.
            bookmarkAdapter?.unCheckAll()
            val layout = operateBox
            if (layout != null) {
                layout.showViewOnYWithAnim(200, object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    // Made visible at the start of the 200 ms slide so it can be seen while moving
                    // in.
                    override fun onAnimationStart(animation: Animator?) {
                        operateBox.visibility = View.VISIBLE
                    }
                })
            }
        } else {
            val layout = operateBox
            if (layout != null) {
                layout.hideViewOnYWithAnim(200, object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Hidden only after the slide-out ends, so the box stays visible during
                        // the animation.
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
     * True only when the adapter exists and holds at least one bookmark; the host can use it to
     * decide whether editing is offered.
     */
    fun canEditable(): Boolean {
        if (bookmarkAdapter != null) {
            if (bookmarkAdapter!!.mDatas.size > 0) {
                return true
            }
        }
        return false
    }

    fun showEditMenu(view: View?, editMenuClickListener: EditMenuClickListener) {
        if (menuPopup == null) {
            menuPopupContentView = activity.layoutInflater.inflate(R.layout.popup_bookmark_menu, null)
            // Fixed at 100 × 160 dp. The empty ColorDrawable background, together with focusable
            // and outside-touchable, lets a tap outside the popup dismiss it.
            menuPopup = PopupWindow(menuPopupContentView, context.dp2px(100f), context.dp2px(160f))
            menuPopup!!.setBackgroundDrawable(ColorDrawable())
            menuPopup!!.isFocusable = true
            menuPopup!!.isOutsideTouchable = true
            menuPopup!!.update()
        }
        // Listeners are set again on every call, because the popup is reused but the listener
        // passed in belongs to the item just pressed; each choice also dismisses the popup.
        menuPopupContentView!!.findViewById<TextView>(R.id.deleteBookmark).setOnClickListener {
            editMenuClickListener.onDeleteClick()
            menuPopup!!.dismiss()
        }
        menuPopupContentView!!.findViewById<TextView>(R.id.editWebsite).setOnClickListener {
            editMenuClickListener.onEditClick()
            menuPopup!!.dismiss()
        }
        menuPopupContentView!!.findViewById<TextView>(R.id.openInBack).setOnClickListener {
            editMenuClickListener.onOpenInBackgroundClick()
            menuPopup!!.dismiss()
        }
        // Centers the popup horizontally under the row, 5 px below it. Example: a 1080 px screen
        // and 100 dp = 300 px give an x offset of (1080 − 300) / 2 = 390.
        menuPopup!!.showAsDropDown(view, (context.screenWidth() - context.dp2px(100f)) / 2, 5)
    }

    interface EditMenuClickListener {
        fun onEditClick()
        fun onDeleteClick()
        fun onOpenInBackgroundClick()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.checkAll -> {
                // The tag is null until the adapter first reports a check, so a fresh screen
                // treats the button as "check all".
                if (checkAll.tag == null || checkAll.tag == "checkAll") {
                    bookmarkAdapter?.checkAll()
                } else {
                    bookmarkAdapter?.unCheckAll()
                }
            }
            R.id.delete -> {
                bookmarkAdapter?.deleteChecked()
            }
        }
    }

    override fun operateBrowserDataSuccess() {
    }

    override fun operateBrowserDataStart() {
    }

    override fun operateBrowserDataFail(status: String, msg: String) {
    }

    /**
     * Only acts on a successful edit result that carries an id. Matching in-memory beans get the
     * new title and url. The refresh, database update and sync are posted to the list, so each
     * runs on a later pass of the UI thread, one runnable per matching bean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_EDITWEBSITE && data != null) {
            val extras = data.extras
            if (extras != null && extras.containsKey("id")) {
                val id = extras.getLong("id")
                val name = extras.getString("name")
                val url = extras.getString("url")
                bookmarkAdapter?.datas?.filter { it.id == id }?.forEach {
                    it.title = name
                    it.url = url
                    commonList?.post {
                        bookmarkAdapter?.notifyDataSetChanged()
                        updateBookmark(listOf(it))
                    }
                }
            }
        }
    }

    /**
     * Only calls super; rootView stays cached, so the next onCreateView reuses it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
