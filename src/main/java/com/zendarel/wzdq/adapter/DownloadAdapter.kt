/*
 * A RecyclerView adapter that shows download entries: a size or percentage, an APK badge or
 * thumbnail, a progress bar, a state label with the current speed, and a checkbox used in edit
 * mode. Speeds come in through notifyNetSpeed, keyed by list position, and onBind reads them back,
 * so those indices must follow mDatas order. The selection lives in mCheckedList, and each change
 * to it reports the count and the all-checked flag to the callback. deleteChecked removes each
 * checked entry from the list and starts DownloadService with that entry's url and a delete
 * action.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.bean.DownloadFileBean
import com.zendarel.wzdq.manager.FileManager
import com.zendarel.wzdq.net.download.DownloadFileBeanState
import com.zendarel.wzdq.service.DownloadService
import com.zendarel.wzdq.util.autoDecimal2
import com.zendarel.wzdq.util.convertToBitmap
import com.zendarel.wzdq.util.extensionFromFilePath
import com.zendarel.wzdq.util.fileNameWithoutExtension
import com.zendarel.wzdq.util.totalSize
import java.io.File
import java.text.DecimalFormat

class DownloadAdapter constructor(private val mContext: Context, mDatas: MutableList<DownloadFileBean>) : CommonRecyclerAdapter<DownloadFileBean>(mContext, mDatas) {
    /**
     * Selected entries, matched by DownloadFileBean equality through contains and remove.
     */
    private var mCheckedList: MutableList<DownloadFileBean> = ArrayList()

    private var mCallback: VideoOperateCallback? = null
    private var editMode = false
    /**
     * Speeds are stored per row index, not per entry, so a value stays with a position even if
     * items shift.
     */
    private val mSpeedList = ArrayList<Long>()

    init {
        // 按列表位置保存的下载速度（Kb/s）
        for (i in 0..1001) {
            mSpeedList.add(0L)
        }
    }

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater!!.inflate(R.layout.item_file_download, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, position: Int, data: DownloadFileBean) {
        viewHolder?.itemView?.findViewById<TextView>(R.id.downloadName)?.text = data.downloadName
        // For m3u8 entries that have finished, the shown size is the total of the directory under
        // mWzdqFileDir named after the file without its extension, using integer division
        // (5,500,000 bytes shows "5M"). Otherwise the percentage is capped at 100, and a zero
        // total shows 0% (300 of 1200 gives 25%).
        if (data.localPath.contains(".m3u8")) {
            if (data.state == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal) {
                val size = File(FileManager.mWzdqFileDir + data.localPath.fileNameWithoutExtension()).totalSize()
                viewHolder?.itemView?.findViewById<TextView>(R.id.progressText)?.text = "${size / 1024 / 1024}M"
            } else {
                viewHolder?.itemView?.findViewById<TextView>(R.id.progressText)?.text = "" + (if (data.totalSize == 0L) 0 else minOf(100, (data.currentSize * 100 / data.totalSize).toInt())) + "%"

            }
        } else {
            // Other files show their total size in megabytes whatever their state.
            viewHolder?.itemView?.findViewById<TextView>(R.id.progressText)?.text = (data.totalSize.toFloat() / 1024 / 1024).autoDecimal2() + "M"
        }

        // APK files show a coloured text badge in place of the thumbnail.
        if (data.localPath.extensionFromFilePath() == "apk") {
            viewHolder?.itemView?.findViewById<TextView>(R.id.unKnownFileType)?.visibility = View.VISIBLE
            viewHolder?.itemView?.findViewById<TextView>(R.id.unKnownFileType)?.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.mainColor))
            viewHolder?.itemView?.findViewById<ImageView>(R.id.thumbnail)?.visibility = View.GONE
            viewHolder?.itemView?.findViewById<TextView>(R.id.unKnownFileType)?.text = "APK"
        } else {
            viewHolder?.itemView?.findViewById<TextView>(R.id.unKnownFileType)?.visibility = View.GONE
            viewHolder?.itemView?.findViewById<ImageView>(R.id.thumbnail)?.visibility = View.VISIBLE
            if (data.thumbnail != null)
                // The thumbnail is set only when the stored value is present and not empty.
                if (data.thumbnail.isNotEmpty())
                    viewHolder?.itemView?.findViewById<ImageView>(R.id.thumbnail)?.setImageBitmap(data.thumbnail.convertToBitmap())
        }

        // Progress uses float division, so 1 of 3 gives 33. On success the bar becomes invisible
        // but keeps its space. A zero total only sets progress to 0 and leaves visibility
        // unchanged.
        if (data.totalSize != 0L) {
            if (data.state == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal) {
                viewHolder?.itemView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            } else {
                viewHolder?.itemView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                viewHolder?.itemView?.findViewById<ProgressBar>(R.id.progressBar)?.progress = (data.currentSize.toFloat() / data.totalSize * 100).toInt()
            }
        } else {
            viewHolder?.itemView?.findViewById<ProgressBar>(R.id.progressBar)?.progress = 0
        }

        if (data.state == DownloadFileBeanState.WAITTODOWNLOAD.ordinal) {
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.visibility = View.VISIBLE
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.text = mContext.getString(R.string.waiting)
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.setTextColor(Color.parseColor("#f0bc2c"))
        } else if (data.state == DownloadFileBeanState.DOWNLOADING.ordinal) {
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.visibility = View.VISIBLE
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.setTextColor(Color.parseColor("#000000"))
            // Speed is held in Kb/s. Values of 1024 or more are shown in M/s with one decimal, so
            // 1536 shows "1.5M/s".
            if (mSpeedList[position] >= 1024) {
                val speedInMb = mSpeedList[position].toFloat() / 1024
                val decimalFormat = DecimalFormat("##0.0")
                val speedText = decimalFormat.format(speedInMb)
                viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.text = "${speedText}M/s"
            } else {
                viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.text = "${mSpeedList[position]}Kb/s"
            }
        } else if (data.state == DownloadFileBeanState.PAUSEDOWNLOAD.ordinal) {
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.visibility = View.VISIBLE
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.text = mContext.getString(R.string.paused)
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.setTextColor(Color.parseColor("#f0bc2c"))
        } else if (data.state == DownloadFileBeanState.DOWNLOADFAIL.ordinal) {
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.visibility = View.VISIBLE
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.text = mContext.getString(R.string.downloadFail)
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.setTextColor(Color.parseColor("#f0bc2c"))
        } else {
            viewHolder?.itemView?.findViewById<TextView>(R.id.stateText)?.visibility = View.GONE
        }

        if (mCheckedList.contains(data)) {
            viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)?.setImageResource(R.drawable.icon_checkbox_checked)
        } else {
            viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)?.setImageResource(R.drawable.icon_checkbox_normal)
        }

        // Outside edit mode the checkbox is hidden and this row's entry is dropped from the
        // selection. This is how the full rebind in setEditMode(false) clears the checks of bound
        // rows.
        if (editMode) {
            viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)?.visibility = View.VISIBLE
        } else {
            viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)?.visibility = View.GONE
            if (mCheckedList.contains(data)) {
                mCheckedList.remove(data)
            }
        }

        // The image box click goes to the callback in every mode.
        viewHolder?.itemView?.findViewById<FrameLayout>(R.id.imageBox)?.setOnClickListener {
            mCallback?.onImageClick(data)
        }
        // In edit mode a row tap toggles the selection, reports it and rebinds just this row.
        // Otherwise the tap is passed on as an item click.
        viewHolder?.itemView?.setOnClickListener {
            if (isEditMode()) {
                if (mCheckedList.contains(data)) {
                    mCheckedList.remove(data)
                } else {
                    mCheckedList.add(data)
                }
                mCallback?.onCheck(mCheckedList.size, isCheckAll())
                notifyItemChanged(position)
            } else {
                mCallback?.onItemClick(data)
            }
        }

        // The checkbox toggles the selection whatever the mode, but it is only visible in edit
        // mode.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)?.setOnClickListener {
            if (mCheckedList.contains(data)) {
                mCheckedList.remove(data)
            } else {
                mCheckedList.add(data)
            }
            mCallback?.onCheck(mCheckedList.size, isCheckAll())
            notifyItemChanged(position)
        }
    }

    inner class ViewHolder(view: View) : CommonRecyclerAdapter.Holder(view)

    /**
     * Positions at or beyond the list size are ignored. Each accepted update rebinds its row so
     * the new speed appears.
     */
    fun notifyNetSpeed(position: Int, speed: Long) {
        if (position < mSpeedList.size) {
            mSpeedList[position] = speed
            notifyItemChanged(position)
        }
    }

    /**
     * Repeating the current mode does nothing. A change rebinds every row so checkboxes show or
     * hide, and only leaving edit mode notifies the callback.
     */
    fun setEditMode(editMode: Boolean) {
        if (this.editMode == editMode) return
        else this.editMode = editMode
        notifyDataSetChanged()

        if (!editMode) {
            mCallback?.onQuitEditMode()
        }
    }

    /**
     * 全选
     */
    fun checkAll() {
        // The selection becomes a copy of every entry in mDatas, so the callback receives isAll
        // true.
        mCheckedList.clear()
        mCheckedList.addAll(mDatas)
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        notifyDataSetChanged()
    }

    /**
     * 取消全选
     */
    fun unCheckAll() {
        mCheckedList.clear()
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        notifyDataSetChanged()
    }

    private fun isEditMode(): Boolean = editMode

    /**
     * This compares sizes only, so an empty list with nothing checked counts as all checked.
     */
    private fun isCheckAll(): Boolean = mDatas.size == mCheckedList.size

    /**
     * 删除选择的视频
     */
    fun deleteChecked() {
        // For each checked entry: remove it from the adapter, ask DownloadService to delete it by
        // url, then fire onDeleteVideo, so the callback runs once per deleted entry.
        for (video in mCheckedList) {
            removeItem(video)

            val bundle = Bundle()
            bundle.putString("url", video.url)
            bundle.putInt("action", DownloadService.ACTION_DELETE)
            mContext.startService(Intent(mContext, DownloadService::class.java).putExtras(bundle))

            mCallback?.onDeleteVideo()
        }
        // The selection is cleared only after the loop, then the new count of 0 is reported.
        mCheckedList.clear()
        mCallback?.onCheck(mCheckedList.size, isCheckAll())

        // Once the list is empty, edit mode is left, which also fires onQuitEditMode.
        if (mDatas.size == 0){
            setEditMode(false)
        }
    }

    fun setVideoOperateCallback(callback: VideoOperateCallback) {
        mCallback = callback
    }

    /**
     * Host callbacks for taps, selection changes, leaving edit mode and deletions. The adapter
     * calls them only after setVideoOperateCallback has been called.
     */
    interface VideoOperateCallback {
        fun onItemClick(data: DownloadFileBean)

        /**
         * 选中某个文件
         */
        fun onCheck(checkedCount: Int, isAll: Boolean)

        /**
         * 退出编辑模式
         */
        fun onQuitEditMode()

        /**
         * 删除视频
         */
        fun onDeleteVideo()

        /**
         * 点击图片
         */
        fun onImageClick(data: DownloadFileBean)
    }

}
