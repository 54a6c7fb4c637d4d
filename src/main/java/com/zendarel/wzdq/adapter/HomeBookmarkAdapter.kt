/*
 * Shows home-screen bookmarks as a grid of cells, each one fifth of the screen wide, ending with
 * an "add" cell and sometimes hidden padding cells. Drag callbacks reorder, and swipe callbacks
 * remove, entries in the shared mDatas list. setEditMode and resetData rebuild that list from real
 * bookmarks by sorting, appending the add cell and padding it. A cell's delete button removes the
 * bean from the database and the list, then tells the DataOperateListener.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.bean.HomeBookmarkBean
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.util.autoAddScheme
import com.zendarel.wzdq.util.loadImage
import com.zendarel.wzdq.util.screenWidth
import com.zendarel.wzdq.widget.recyclerviewdraghelper.ItemTouchHelperAdapter
import com.zendarel.wzdq.widget.recyclerviewdraghelper.ItemTouchHelperViewHolder
import java.util.Collections

/**
 * 首页书签adapter
 */
class HomeBookmarkAdapter(mContext: Context, mDatas: MutableList<HomeBookmarkBean>) : CommonRecyclerAdapter<HomeBookmarkBean>(mContext, mDatas), ItemTouchHelperAdapter {

    private val context: Context = mContext
    private var dataOperateListener: DataOperateListener? = null
    private var editMode = false


    override fun onItemDismiss(position: Int) {
        removeItem(position)
    }


    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Padding cells have a null userWebID, so refusing a move onto them keeps them at the end.
        if (mDatas[toPosition].userWebID == null)
            return false
        // Adjacent swaps carry the item step by step; moving from 1 to 4 swaps (1,2), (2,3),
        // (3,4), so items 2..4 shift to 1..3.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(mDatas, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(mDatas, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }


    override fun onCreate(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater?.inflate(R.layout.item_homebookmark, group, false)
        return ViewHolder(view!!)
    }

    override fun onBind(holder: RecyclerView.ViewHolder?, realPosition: Int, data: HomeBookmarkBean) {
        val layoutParams = holder?.itemView?.layoutParams
        // One fifth of the screen width gives five cells per row.
        layoutParams?.width = context.screenWidth() / 5
        holder?.itemView?.layoutParams = layoutParams
        if (data.userWebID != null) {
            if (data.userWebID == "add") {
                //书签最后一个为添加按钮
                holder?.itemView?.findViewById<TextView>(R.id.text)?.text = context.getString(R.string.add)
                holder?.itemView?.findViewById<ImageView>(R.id.image)?.setImageResource(R.drawable.icon_homebookmark_add)
                holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.text = ""
                holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.visibility = View.GONE
                holder?.itemView?.findViewById<ImageView>(R.id.delete)?.visibility = View.GONE
            } else {
                holder?.itemView?.findViewById<TextView>(R.id.text)?.text = data.serverName
                // Only beans whose from is 1 or 2 get a loaded image; any exception from building
                // or loading the URL falls back to showing the name as text.
                if (listOf(1, 2).contains(data.from)) {
                    try {
                        val imgUrl = data.serverImage.autoAddScheme()
                        holder?.itemView?.findViewById<ImageView>(R.id.image)?.let {
                            it.loadImage(imgUrl)
                        }
                        holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.text = ""
                        holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.visibility = View.GONE
                    } catch (e: Exception) {
                        holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.visibility = View.VISIBLE
                        holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.text = data.serverName
                    }
                } else {
                    holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.visibility = View.VISIBLE
                    holder?.itemView?.findViewById<TextView>(R.id.webTitle)?.text = data.serverName
                }
                //删除按钮
                holder?.itemView?.findViewById<ImageView>(R.id.delete)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val daoSession = DaoSessionProvider.getDaoSession()
                        daoSession!!.homeBookmarkBeanDao.delete(data)
                        removeItem(data)
                        dataOperateListener?.onDeleteData(data)
                    }

                })
                if (editMode)
                //点击编辑按钮后编辑模式可以删除的地方显示删除按钮
                    if (data.editState!! != 0)
                        holder?.itemView?.findViewById<ImageView>(R.id.delete)?.visibility = View.VISIBLE
                    else
                        holder?.itemView?.findViewById<ImageView>(R.id.delete)?.visibility = View.GONE
                else
                    holder?.itemView?.findViewById<ImageView>(R.id.delete)?.visibility = View.GONE
            }
            // Holders are recycled, so a cell last bound as a hidden placeholder must be made
            // visible again.
            holder?.itemView?.visibility = View.VISIBLE
        } else {
            //占位
            holder?.itemView?.visibility = View.GONE
        }
    }

    inner class ViewHolder(private var view: View) : CommonRecyclerAdapter.Holder(view), ItemTouchHelperViewHolder {

        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }

    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        if (this.editMode)
            // Edit mode drops the add cell; leaving edit mode rebuilds the list through resetData,
            // which adds it back.
            mDatas.removeAll { it.userWebID == "add" }
        else
            resetData()
        notifyDataSetChanged()
    }

    /**
     * 移除添加按钮和占位项并排序，末尾加上添加按钮，超过一页时用占位项补齐到15的倍数
     */
    fun resetData() {
        // Stripping the add cell and padding first keeps them out of the sort and stops them being
        // duplicated.
        mDatas.removeAll { it.userWebID == "add" || it.userWebID == null }
        sort()
        val list = mutableListOf<HomeBookmarkBean>()
        list.addAll(mDatas)
        val bean = HomeBookmarkBean()
        bean.userWebID = "add"
        list.add(bean)
        // Padding happens only once there are 15 or more cells: 17 cells get (15 - 2) % 15 = 13
        // padding to reach 30, 30 cells get 0, and 10 cells get none.
        if (list.size / 15 != 0) {
            for (i in 0 until (15 - list.size % 15) % 15)
                list.add(HomeBookmarkBean())
        }
        // list is a separate list holding its own references, so it keeps its contents whatever
        // clear() does to mDatas.
        clear()
        addMoreDatas(list)
    }

    fun addItem(data: HomeBookmarkBean) {
        // The new bean is appended after the real bookmarks, and resetData then sorts it into
        // place by sortingNum.
        mDatas.removeAll { it.userWebID == "add" || it.userWebID == null }
        mDatas.add(data)
        resetData()
    }

    fun isEditMode(): Boolean = editMode

    fun sort() {
        // Sorts ascending by sortingNum. A pair with a null userWebID compares as 1, and a null
        // sortingNum throws.
        Collections.sort(mDatas) { first: HomeBookmarkBean, second: HomeBookmarkBean ->
            if (first.userWebID == null || second.userWebID == null)
                return@sort 1
            first.sortingNum!! - second.sortingNum!!
        }
    }

    fun setDataOperateListener(listener: DataOperateListener) {
        dataOperateListener = listener
    }

    /**
     * onDeleteData is called only after the database delete and removeItem have run.
     */
    interface DataOperateListener {
        fun onDeleteData(data: HomeBookmarkBean)
    }

}
