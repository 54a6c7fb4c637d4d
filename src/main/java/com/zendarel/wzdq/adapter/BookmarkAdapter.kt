/*
 * Lists bookmarks with title, URL and favicon, and adds an edit mode in which rows can be checked
 * for bulk deletion. The adapter holds the edit flag and the checked list, and reports changes
 * through OperateCallback. A tap either opens the bookmark or toggles its check, and a long press
 * outside edit mode goes to the callback. checkAll, unCheckAll and deleteChecked report the new
 * count. Deletion itself is left to the callback; this class only clears its checked list and
 * leaves edit mode once the data is empty.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.util.loadImageWithDefault
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator

class BookmarkAdapter : CommonRecyclerAdapter<BookmarkBean> {

    constructor(mContext: Context, mDatas: MutableList<BookmarkBean>) : super(mContext, mDatas)

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var view = mInflater!!.inflate(R.layout.item_web_url, parent, false)
        return ViewHolder(view)
    }

    private var editMode: Boolean = false

    private var mCallback: OperateCallback? = null

    /**
     * Holds the bookmarks ticked in edit mode; membership is tested with contains, so it relies on
     * BookmarkBean equality.
     */
    private var mCheckedList = ArrayList<BookmarkBean>()

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: BookmarkBean) {
        //书签title
        var titleView = viewHolder?.itemView?.findViewById<TextView>(R.id.titleView)
        if (titleView != null) {
            // An empty title falls back to the URL, so the row never shows a blank heading.
            titleView.text = if (data.title.length == 0) data.url else data.title
        }

        //书签url
        var urlView = viewHolder?.itemView?.findViewById<TextView>(R.id.urlView)
        if (urlView != null) {
            urlView.text = data.url
        }

        //图标
        var faviconView = viewHolder?.itemView?.findViewById<ImageView>(R.id.faviconView)
        if (faviconView != null) {
            faviconView.loadImageWithDefault(data.faviconUrl, R.drawable.icon_webpage, false)
        }

        //编辑模式时候在头显示的图片
        if (mCheckedList.contains(data)) {
            var imageView = viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)
            imageView?.setImageResource(R.drawable.icon_checkbox_checked)
        }else{
            var imageView = viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)
            imageView?.setImageResource(R.drawable.icon_checkbox_normal)
        }

        // Outside edit mode the checkbox is hidden and this row's bean is dropped from the checked
        // list, so rows rebound after leaving edit mode start unchecked.
        if (editMode) {
            var imageView = viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)
            if (imageView != null) {
                imageView.visibility = View.VISIBLE
            }
        }else{
            var imageView = viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)
            if (imageView != null) {
                imageView.visibility = View.GONE
            }
            if (mCheckedList.contains(data)) {
                mCheckedList.remove(data)
            }
        }

        //点击事件回调
        var itembox = viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.itemBox)
        if (itembox != null) {
            itembox.setOnClickListener {
                // In edit mode a tap toggles the check and redraws only this row; otherwise it is
                // passed on as an open request.
                if (isEditMode()) {
                    if (mCheckedList.contains(data)) {
                        mCheckedList.remove(data)
                    }else{
                        mCheckedList.add(data)
                    }
                    // The count and the all-checked flag are read after the toggle, so checking
                    // the third of three items reports (3, true).
                    mCallback?.onCheck(mCheckedList.size, isCheckAll())
                    notifyItemChanged(realPosition)
                }else{
                    mCallback?.onItemClick(data)
                }
            }
        }

        //长按事件回调
        if (itembox != null) {
            itembox.setOnLongClickListener(object: View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    if (!isEditMode()) {
                        mCallback?.onItemLongClick(realPosition, data)
                    }
                    // A long press that shows the menu is consumed, so no click follows when the
                    // finger lifts.
                    return !isEditMode()
                }
            })
        }

        //点击事件回调
        var checkImage = viewHolder?.itemView?.findViewById<ImageView>(R.id.checkImage)
        if (checkImage != null) {
            // Tapping the checkbox itself toggles the same way as the row does, but it refreshes
            // the whole list.
            checkImage.setOnClickListener {
                if (mCheckedList.contains(data)) {
                    mCheckedList.remove(data)
                }else{
                    mCheckedList.add(data)
                }
                mCallback?.onCheck(mCheckedList.size, isCheckAll())
                notifyDataSetChanged()
            }
        }
    }

    // newest saveDate first
    fun sort() {
        // saveDate must match the pattern or parse throws. Comparing second to first gives
        // descending order, so a save 2 ms later sorts first.
        Collections.sort(mDatas, Comparator { first, second ->
            var format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS")
            format.parse(second.saveDate).time.compareTo(format.parse(first.saveDate).time)
        })
    }
    fun setEditMode(editMode : Boolean) {
        // This only acts on a real change, so onQuitEditMode fires once per exit, not on repeated
        // false calls.
        if (this.editMode != editMode) {
            this.editMode = editMode
            notifyDataSetChanged()

            if (!editMode) {
                mCallback?.onQuitEditMode()
            }
        }
    }

    /**
     * The checked list is cleared before every bean is copied in, so no item is counted twice.
     */
    fun checkAll() {
        mCheckedList.clear()
        mCheckedList.addAll(mDatas)
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        notifyDataSetChanged()
    }

    fun unCheckAll() {
        mCheckedList.clear()
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        notifyDataSetChanged()
    }

    /**
     * Compares only sizes: 5 items with 5 checked gives true, and an empty list with nothing
     * checked also gives true.
     */
    private fun isCheckAll() : Boolean =mDatas.size == mCheckedList.size

    fun deleteChecked() {
        // The callback receives the live checked list, which is cleared as soon as it returns, so
        // any later use needs a copy.
        mCallback?.onDelete(mCheckedList)
        mCheckedList.clear()
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        // mDatas is read after onDelete returns, so edit mode is left only if the data list is
        // empty by then.
        if (mDatas.size == 0) {
            setEditMode(false)
        }
    }

    private fun isEditMode() : Boolean = editMode

    fun setOperateCallback(callback: OperateCallback) {
        mCallback = callback
    }

    /**
     * Receives the adapter's events: leaving edit mode, a long press outside edit mode, changes to
     * the check count, plain taps and delete requests.
     */
    interface OperateCallback {
        fun onQuitEditMode()
        fun onItemLongClick(position: Int, data: BookmarkBean)
        fun onCheck(checkedCount: Int, isAll: Boolean)
        fun onItemClick(data: BookmarkBean)
        fun onDelete(dataList: List<BookmarkBean>)
    }

    inner class ViewHolder: Holder{
        constructor(view: View) : super(view)
    }
}
