/*
 * Shows browsing history rows in a RecyclerView, with an edit mode in which rows can be checked
 * for deletion. onBind fills each row from a WebHistoryBean and sends a tap either to
 * OperateCallback.onItemClick or to toggling the row in mCheckedList. Toggles, checkAll,
 * unCheckAll and deleteChecked report the checked count and an all-checked flag through onCheck.
 * Leaving edit mode through setEditMode redraws the list and fires onQuitEditMode, and rows bound
 * outside edit mode drop their check.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.bean.WebHistoryBean
import com.zendarel.wzdq.util.loadImageWithDefault
import kotlinx.android.synthetic.main.item_web_url.view.*

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class WebHistoryAdapter(mContext: Context, mDatas: MutableList<WebHistoryBean>) : CommonRecyclerAdapter<WebHistoryBean>(mContext, mDatas) {


    /**
     * Sets checkbox visibility and what a row tap does; it is changed only through setEditMode, so
     * a redraw and the callback follow each change.
     */
    private var editMode = false

    private var mCallback: OperateCallback? = null
    /**
     * Rows the user has checked, matched with the equality of WebHistoryBean; this same list
     * object is passed to onDelete.
     */
    private var mCheckedList = mutableListOf<WebHistoryBean>()

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val itemView = this.mInflater!!.inflate(R.layout.item_web_url, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBind(holder: RecyclerView.ViewHolder?, realPosition: Int, data: WebHistoryBean) {
        // Stays empty when decoding fails, so the row shows the URL instead.
        var title = ""
        try {
            // Decodes percent escapes, so "My%20Page" shows as "My Page", and an empty decoded
            // title also falls back to data.url.
            title = URLDecoder.decode(data.title, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            // A title that is no valid escape, such as "50% off"
        }
        holder?.itemView?.titleView?.text = if (title.isEmpty()) {
            data.url
        } else {
            title
        }
        holder?.itemView?.urlView?.text = data.url
        holder?.itemView?.faviconView?.loadImageWithDefault(data.faviconUrl, R.drawable.icon_webpage, false)
        if (mCheckedList.contains(data)) {
            holder?.itemView?.checkImage?.setImageResource(R.drawable.icon_checkbox_checked)
        } else {
            holder?.itemView?.checkImage?.setImageResource(R.drawable.icon_checkbox_normal)
        }
        if (isEditMode()) {
            holder?.itemView?.checkImage?.visibility = View.VISIBLE
        } else {
            holder?.itemView?.checkImage?.visibility = View.GONE
            // A row bound outside edit mode loses its check, so old selections clear as rows are
            // redrawn after edit mode ends.
            if (mCheckedList.contains(data)) {
                mCheckedList.remove(data)
            }
        }
        holder?.itemView?.itemBox?.setOnClickListener {
            // In edit mode a tap toggles the row's check instead of opening it.
            if (editMode) {
                if (mCheckedList.contains(data)) {
                    mCheckedList.remove(data)
                } else {
                    mCheckedList.add(data)
                }
                mCallback?.onCheck(mCheckedList.size, isCheckAll())
                notifyDataSetChanged()
            } else {
                mCallback?.onItemClick(data)
            }
        }
        // Toggles in any mode, but the checkbox is visible only in edit mode.
        holder?.itemView?.checkImage?.setOnClickListener {
            if (mCheckedList.contains(data)) {
                mCheckedList.remove(data)
            } else {
                mCheckedList.add(data)
            }
            mCallback?.onCheck(mCheckedList.size, isCheckAll())
            notifyDataSetChanged()
        }
    }

    fun setEditMode(isEdit: Boolean) {
        // Notify and onQuitEditMode fire only on a real change, never on a repeat call.
        if (this.editMode != isEdit) {
            this.editMode = isEdit
            notifyDataSetChanged()
            if (!isEdit) {
                mCallback?.onQuitEditMode()
            }
        }
    }

    /**
     * 选择全部
     */
    fun checkAll() {
        mCheckedList.clear()
        mCheckedList.addAll(mDatas)
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        notifyDataSetChanged()
    }

    /**
     * 全部取消
     */
    fun unCheckAll() {
        mCheckedList.clear()
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        notifyDataSetChanged()
    }

    /**
     * 判断全选
     */
    private fun isCheckAll() = mDatas.size == mCheckedList.size

    /**
     * 删除选中项
     */
    fun deleteChecked() {
        // The callback gets the live checked list, which is cleared as soon as it returns, so it
        // must use or copy the rows first; nothing is redrawn here.
        mCallback?.onDelete(mCheckedList)
        mCheckedList.clear()
        mCallback?.onCheck(mCheckedList.size, isCheckAll())
        // Edit mode ends only when the callback has removed rows from mDatas and left it empty.
        if (mDatas.size == 0) {
            setEditMode(false)
        }
    }

    private fun isEditMode() = this.editMode

    fun setOperateCallback(callback: OperateCallback) {
        this.mCallback = callback
    }

    interface OperateCallback {
        fun onQuitEditMode()
        fun onCheck(checkedCount: Int, isAll: Boolean)
        fun onItemClick(data: WebHistoryBean)
        fun onDelete(dataList: MutableList<WebHistoryBean>)
    }

    inner class ViewHolder(itemView: View) : CommonRecyclerAdapter.Holder(itemView) {
    }

}
