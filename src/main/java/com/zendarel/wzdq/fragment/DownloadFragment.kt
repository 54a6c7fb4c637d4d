/*
 * Shows one of two lists of download records read from the database: finished downloads, or every
 * record not yet finished, chosen by a boolean argument. initData loads the chosen rows into a
 * DownloadAdapter the fragment owns. The adapter reports checks, deletes and taps back through a
 * VideoOperateCallback, which the fragment turns into DownloadService commands, an APK install or
 * video playback. Callers push progress through notifyDataChanged and notifyNetSpeed, which match
 * records by url. A record that reaches success triggers a reload from the database, and
 * setEditMode slides the operate box in or out.
 */
package com.zendarel.wzdq.fragment

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.FileManagerActivity
import com.zendarel.wzdq.adapter.DownloadAdapter
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.DownloadFileBean
import com.zendarel.wzdq.db.dao.DownloadFileBeanDao
import com.zendarel.wzdq.net.download.DownloadFileBeanState
import com.zendarel.wzdq.service.DownloadService
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.extensionFromFilePath
import com.zendarel.wzdq.util.hideViewOnYWithAnim
import com.zendarel.wzdq.util.installApk
import com.zendarel.wzdq.util.setListEmptyView
import com.zendarel.wzdq.util.showViewOnYWithAnim
import com.zendarel.wzdq.widget.player.PlayerManager
import java.io.File
import kotlinx.android.synthetic.main.fragment_download.*
import net.telsario.greendao.extensions.dbQueryBuilder

class DownloadFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Stores the flag under the same key the mShowDownloaded getter reads, so the two must
         * stay in step.
         */
        fun newInstance(mShowDownloaded: Boolean): DownloadFragment {
            val fragment: DownloadFragment = DownloadFragment()
            fragment.arguments = Bundle().apply { putBoolean("mShowDownloaded", mShowDownloaded) }

            return fragment
        }
    }

    /**
     * Chooses both the query in initData and the empty prompt in dealEmptyView.
     * Kept in the arguments, so a fragment the system recreates shows the same list.
     */
    private val mShowDownloaded get() = arguments?.getBoolean("mShowDownloaded") == true
    /**
     * Root view cached across view recreation, so onCreateView can return the same inflated layout
     * and list instead of inflating a new one.
     */
    private var mView: View? = null
    // Set once this page has opened the player
    private var mCurrentPageShowPlayer = false
    private var mDownloadAdapter: DownloadAdapter? = null
    /**
     * Handed to the adapter at construction; lookups later go through the adapter's datas.
     */
    private var mDownloadFileBeanList: MutableList<DownloadFileBean> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            // Inflated without a parent, so nothing is attached here; the fragment manager
            // attaches the returned view.
            mView = inflater!!.inflate(R.layout.fragment_download, null)
        }
        (mView!!.parent as? ViewGroup)?.removeView(mView)
        return mView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

        // The synthetic references (checkAll, delete, commonList, operateBox) resolve against this
        // fragment's view, so they work only while the view exists.
        checkAll.setOnClickListener(this)
        delete.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(context)
        commonList.layoutManager = layoutManager

        commonList.isNestedScrollingEnabled = true
        val itemAnimator = commonList.itemAnimator
        // With no add animation, rows appear at once when initData clears and refills the adapter.
        itemAnimator.addDuration = 0

        mDownloadAdapter = DownloadAdapter(context, mDownloadFileBeanList)
        commonList.adapter = mDownloadAdapter
        mDownloadAdapter?.setVideoOperateCallback(object : DownloadAdapter.VideoOperateCallback {
            override fun onDeleteVideo() {
                dealEmptyView()
            }

            // With three rows checked, delete is enabled and reads "Delete(3)" in red; with none,
            // it is disabled and grey. The checkAll tag records which action the button performs
            // next, and onClick reads it.
            override fun onCheck(checkedItemCount: Int, checkAll: Boolean) {
                if (checkedItemCount > 0) {
                    delete.isEnabled = true
                    delete.text = "${getString(R.string.delete)}($checkedItemCount)"
                    delete.setTextColor(Color.parseColor("#ff4747"))
                } else {
                    delete.isEnabled = false
                    delete.text = "${getString(R.string.delete)}"
                    delete.setTextColor(Color.parseColor("#d8d8d8"))
                }
                if (checkAll) {
                    this@DownloadFragment.checkAll.text = getString(R.string.cancelCheckAll)
                    this@DownloadFragment.checkAll.tag = "cancelCheckAll"
                } else {
                    this@DownloadFragment.checkAll.text = getString(R.string.checkAll)
                    this@DownloadFragment.checkAll.tag = "checkAll"
                }
            }

            // Dispatch by stored state ordinal: a failed or paused row sends ACTION_DOWNLOAD with
            // its url, a downloading row sends ACTION_PAUSEDOWNLOAD, and a finished row is opened;
            // any other state does nothing. The state is persisted as the ordinal, so reordering
            // DownloadFileBeanState's constants changes what stored rows mean.
            override fun onItemClick(data: DownloadFileBean) {
                val downloadState = data.state
                if (downloadState == DownloadFileBeanState.DOWNLOADFAIL.ordinal) {
                    //重新下载
                    val bundle = Bundle()
                    bundle.putString("url", data.url)
                    bundle.putInt("action", DownloadService.ACTION_DOWNLOAD)
                    context.startService(Intent(context, DownloadService::class.java).putExtras(bundle))
                } else if (downloadState == DownloadFileBeanState.PAUSEDOWNLOAD.ordinal) {
                    //继续下载
                    val bundle = Bundle()
                    bundle.putString("url", data.url)
                    bundle.putInt("action", DownloadService.ACTION_DOWNLOAD)
                    context.startService(Intent(context, DownloadService::class.java).putExtras(bundle))
                } else if (downloadState == DownloadFileBeanState.DOWNLOADING.ordinal) {
                    //暂停下载
                    val bundle = Bundle()
                    bundle.putString("url", data.url)
                    bundle.putInt("action", DownloadService.ACTION_PAUSEDOWNLOAD)
                    context.startService(Intent(context, DownloadService::class.java).putExtras(bundle))
                } else if (downloadState == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal) {
                    onImageClick(data)
                }
            }

            override fun onImageClick(data: DownloadFileBean) {
                // An "apk" file is installed only once its download has succeeded; every other
                // extension goes to the video player.
                val fileExtension = data.localPath.extensionFromFilePath()
                if (fileExtension == "apk") {
                    if (data.state == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal) {
                        File(data.localPath).installApk(activity)
                    }
                } else {

                    // A player shown by another page is dismissed before this page plays. Once
                    // this page has opened the player, a shown player is left for playVideo.
                    if (!mCurrentPageShowPlayer && PlayerManager.isShown()) {
                        PlayerManager.dismiss()
                    }
                    PlayerManager.playVideo(activity, data.localPath, data.downloadName, true,
                            object : PlayerManager.PlayerClickCallback {
                                override fun onShareClick(videoPath: String, videoName: String, thumbnail: String?) {

                                }

                                override fun onDownloadClick(videoPath: String, videoName: String, thumbnail: String?) {

                                }

                                override fun onDismiss() {
                                    val params = activity.window.attributes
                                    params.screenBrightness = -1f //这一句就是设置回默认的背光
                                    activity.window.attributes = params
                                }

                            })
                    mCurrentPageShowPlayer = true
                }
            }

            override fun onQuitEditMode() {
                (activity as? FileManagerActivity)?.quitEditMode()
            }
        })
        initData()
    }

    /**
     * Copies sizes and state onto the listed record with the same url; an unknown url is ignored.
     * A record that reaches success is reloaded from the database rather than redrawn, so it moves
     * between the finished and unfinished queries. Any other change redraws only its row.
     */
    fun notifyDataChanged(downloadFileBean: DownloadFileBean) {
        mDownloadAdapter?.let {
            val listed = findDownloadFileBeanInList(downloadFileBean)
            if (listed != null) {
                listed.currentSize = downloadFileBean.currentSize
                listed.totalSize = downloadFileBean.totalSize
                listed.state = downloadFileBean.state
                if (downloadFileBean.state == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal) {
                    initData()
                } else {
                    it.notifyItemChanged(it.datas.indexOf(listed))
                }
            }
        }
    }

    /**
     * Forwards the speed to the row matching by url; does nothing if no row matches.
     */
    fun notifyNetSpeed(downloadFileBean: DownloadFileBean, speed: Long) {
        mDownloadAdapter?.let {
            val listed = findDownloadFileBeanInList(downloadFileBean)
            if (listed != null) {
                it.notifyNetSpeed(it.datas.indexOf(listed), speed)
            }
        }
    }

    fun notifySuccessDataChanged() {
        initData()
    }


    /**
     * Linear scan by url, where the first match wins, so only one row per url is ever updated. It
     * expects the adapter to exist, which is why callers run it inside mDownloadAdapter?.let.
     */
    private fun findDownloadFileBeanInList(downloadFileBean: DownloadFileBean?): DownloadFileBean? {
        if (downloadFileBean == null) {
            return null
        }
        return (0 until mDownloadAdapter!!.datas.size)
                .map { mDownloadAdapter!!.datas[it] }
                .firstOrNull { it.url == downloadFileBean.url }
    }

    /**
     * Selects state equal to success for the finished list and not equal for the other, newest
     * first by CreateDateTimeStamp. The session must exist, or the !! throws. The adapter is
     * cleared before refilling, so a reload never duplicates rows.
     */
    private fun initData() {
        val session = DaoSessionProvider.getDaoSession()!!
        val downloadFileBeans: MutableList<DownloadFileBean>
        if (mShowDownloaded) {
            downloadFileBeans = session.downloadFileBeanDao.dbQueryBuilder()
                    .where(DownloadFileBeanDao.Properties.State.eq(DownloadFileBeanState.DOWNLOADSUCCESS.ordinal))
                    .orderDesc(DownloadFileBeanDao.Properties.CreateDateTimeStamp)
                    .build().list()
        } else {
            downloadFileBeans = session.downloadFileBeanDao.dbQueryBuilder()
                    .where(DownloadFileBeanDao.Properties.State.notEq(DownloadFileBeanState.DOWNLOADSUCCESS.ordinal))
                    .orderDesc(DownloadFileBeanDao.Properties.CreateDateTimeStamp)
                    .build().list()
        }
        mDownloadAdapter?.clear()
        mDownloadAdapter?.addMoreDatas(downloadFileBeans)
        dealEmptyView()
    }

    /**
     * Skipped when the fragment is detached. Otherwise it sets the matching prompt with a 45 dp or
     * 50 dp offset and lets a FileManagerActivity host re-check whether editing is possible.
     */
    private fun dealEmptyView() {
        if (activity != null) {
            if (mShowDownloaded) {
                commonList.setListEmptyView(R.drawable.icon_file, activity.getString(R.string.noDownloadedVideoPrompt), context.dp2px(45f))
            } else {
                commonList.setListEmptyView(R.drawable.icon_file, activity.getString(R.string.noCachedVideoPrompt), context.dp2px(50f))
            }
            (activity as? FileManagerActivity)?.checkEditable()
        }
    }

    /**
     * A null tag counts as "checkAll", so until onCheck first sets the tag, the button selects
     * everything.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.checkAll -> {
                if (checkAll.tag == null || checkAll.tag == "checkAll") {
                    mDownloadAdapter?.checkAll()
                } else {
                    mDownloadAdapter?.unCheckAll()
                }
            }
            R.id.delete -> {
                mDownloadAdapter?.deleteChecked()
            }
        }
    }

    /**
     * Entering edit mode clears earlier checks. The box becomes visible when its 200 ms slide-in
     * starts, and it is set to GONE only when the slide-out ends, so it stays drawn while it
     * moves.
     */
    fun setEditMode(editMode: Boolean) {
        mDownloadAdapter?.setEditMode(editMode)
        if (editMode) {
            mDownloadAdapter?.unCheckAll()
            operateBox?.let {
                it.showViewOnYWithAnim(200, object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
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
     * True only when the adapter exists and holds at least one row, e.g. false for an empty list.
     */
    fun canEditable(): Boolean {
        return mDownloadAdapter != null && mDownloadAdapter!!.datas.size > 0
    }

    /**
     * mView is kept here, so the next onCreateView returns the same view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
