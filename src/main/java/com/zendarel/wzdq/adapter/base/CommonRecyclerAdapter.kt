/*
 * Wraps a mutable list in a RecyclerView adapter that can add one header view and one footer view,
 * which shifts every data row down by one when a header is present. Subclasses build and bind
 * normal rows through onCreate and onBind. Header and footer rows wrap the stored views in Holder
 * and are never bound. Every method that changes the list updates mDatas and then sends
 * notifications offset by getHeaderCount, so the animated adapter positions match the data.
 * showTopToastHeader puts a prompt TextView in the header slot, fades it in, and later fades it
 * out and calls removeHeaderView.
 */
package com.zendarel.wzdq.adapter.base

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.util.changeViewAlphaWithAnim
import com.zendarel.wzdq.util.dp2px

/**
 * The adapter keeps the list it is given, not a copy, so adding or removing items here also
 * changes the caller's list.
 */
abstract class CommonRecyclerAdapter<T>(mContext: Context, var mDatas: MutableList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    companion object {

        /**
         * getItemViewType returns these values and onCreateViewHolder matches on them: header 0,
         * normal 1, footer 2.
         */
        val TYPE_HEADER = 0
        var TYPE_NORMAL = 1
        var TYPE_FOOTER = 2

    }

    /**
     * Returns the same list instance as mDatas.
     */
    val datas:MutableList<T>
        get() = mDatas

    protected var mInflater: LayoutInflater? = null

    /**
     * Built once in init and reused by every showTopToastHeader call.
     */
    private var mTopPromptHeaderView : TextView? = null

    /**
     * There is at most one header and one footer; each one that is set adds one to getItemCount.
     */
    private var mHeaderView: View? = null
    private var mFooterView: View? = null

    private var mListener: OnItemClickListener<T>? = null

    init {
        mInflater = LayoutInflater.from(mContext)
        initTopToastHeader(mContext)
    }

    /**
     * The height is 40dp converted to pixels by dp2px; the text is centred on the main colour.
     */
    private fun initTopToastHeader(context: Context) {
        mTopPromptHeaderView = TextView (context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundColor(ContextCompat.getColor(context, R.color.mainColor))
            setTextColor(ContextCompat.getColor(context, R.color.white))
            height = context.dp2px(40f)
            gravity = Gravity.CENTER
        }
    }

    /**
     * This replaces any header already set. After the fade-out the header slot is left empty, and
     * an earlier header does not come back.
     */
    fun showTopToastHeader(message:String){
        mTopPromptHeaderView?.let {
            it.text = message
            it.visibility = View.VISIBLE
            setHeaderView(it)
            it.changeViewAlphaWithAnim(0f, 1f, 300)
            // The hide is scheduled as soon as the prompt is shown, so the prompt stays visible
            // for about 800 plus the fade times.
            hideTopToastHeader()
        }
    }

    /**
     * 隐藏顶部提示框
     */
    private fun hideTopToastHeader(){
        mTopPromptHeaderView?.let {
            // Handler() with no argument posts to the calling thread's Looper, so this must run on
            // a thread that has one, such as the main thread.
            Handler().postDelayed(
                    {
                        it.changeViewAlphaWithAnim(1f, 0f, 300, object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                                // no-op
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                // Clears whatever view is in the header slot when the fade-out
                                // ends.
                                removeHeaderView()
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                // no-op
                            }

                            override fun onAnimationStart(animation: Animator?) {
                                // no-op
                            }
                        })
                    },
                    800L
            )
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        mListener = listener
    }

    /**
     * Notifies only when a header was actually present.
     */
    fun removeHeaderView(){
        if (mHeaderView != null){
            mHeaderView = null
            notifyDataSetChanged()
        }
    }

    fun removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null
            notifyDataSetChanged()
        }
    }

    fun getHeaderView(): View? {
        return mHeaderView!!
    }

    /**
     * Passing null works like removal, but it always sends notifyDataSetChanged.
     */
    fun setHeaderView(headerView: View?) {
        mHeaderView = headerView
        notifyDataSetChanged()
    }

    fun getFooterView(): View? {
        return mFooterView!!
    }

    fun setFooterView(footerView: View?) {
        mFooterView = footerView
        notifyDataSetChanged()
    }


    fun getHeaderCount(): Int {
        return if (mHeaderView == null) 0 else 1
    }

    fun getFooterCount(): Int {
        return if (mFooterView == null) 0 else 1
    }

    fun addNewDatas(list: List<T>?) {
        if (list == null || list.size == 0) return
        // New items go to the front, below the header; 3 items with a header land at adapter
        // positions 1 to 3.
        // The older rows after them are rebound too, so their clicks report their new positions.
        mDatas.addAll(0, list)
        // 为新的数据添加动画效果
        notifyItemRangeInserted(0 + getHeaderCount(), list.size)
        // The count is the whole list. For example, with a header, 5 old items and 3 new ones,
        // positions 1 to 8 are rebound.
        notifyItemRangeChanged(0 + getHeaderCount(), mDatas.size)
    }

    fun addMoreDatas(list: List<T>?) {
        if (list == null || list.size == 0) return
        // New items are appended after the old ones. With a header, 4 old items and 2 new ones are
        // inserted at adapter positions 5 and 6.
        val preIndex = mDatas.size
        mDatas.addAll(preIndex, list)
        // 为新增的数据添加动画效果
        notifyItemRangeInserted(preIndex + getHeaderCount(), list.size)
    }

    fun clear() {
        mDatas.clear()
        notifyDataSetChanged()
    }

    /**
     * position is a data index. Example with a header: removing index 2 from 6 items removes
     * adapter position 3, then rebinds 3 rows from position 3, so later rows pick up their new
     * realPosition.
     */
    fun removeItem(position: Int) {
        mDatas.removeAt(position)
        notifyItemRemoved(position + getHeaderCount())
        notifyItemRangeChanged(position + getHeaderCount(), datas.size - position)
    }


    fun removeItem(model: T) {
        removeItem(mDatas.indexOf(model))
    }

    /**
     * The rebind range covers the new item and every item after it, so the click callbacks on
     * those rows report their updated indices.
     */
    fun addItem(position: Int, model: T) {
        mDatas.add(position, model)
        notifyItemInserted(position + getHeaderCount())
        notifyItemRangeChanged(position + getHeaderCount(), datas.size - position)
    }

    fun addFirstItem(model: T) {
        addItem(0, model)
    }

    fun addLastItem(model: T) {
        if (model == null) return
        addItem(mDatas.size, model)
    }

    /**
     * location is a data index; the header offset is added only for the notification.
     */
    fun setItemByLocation(location: Int, model: T) {
        mDatas[location] = model
        notifyItemChanged(location + getHeaderCount())
    }

    fun setItem(oldModel: T, newModel: T) {
        val i = mDatas.indexOf(oldModel)
        setItemByLocation(i, newModel)
    }

    fun hasHeader(): Boolean {
        return mHeaderView != null
    }

    fun hasFooter(): Boolean {
        return mFooterView != null
    }

    /**
     * The header is checked first. With an empty list and both views set, the count is 2: position
     * 0 is the header and position 1 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mHeaderView != null && position == 0) TYPE_HEADER
        else if (mFooterView != null && position == itemCount - 1) TYPE_FOOTER
        else TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        var itemCount = mDatas.size
        if (mHeaderView != null) itemCount++
        if (mFooterView != null) itemCount++
        return itemCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // HeaderView和FooterView的操作
        if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER)
            return

        // Derived from holder.layoutPosition minus the header, not from the position argument.
        val realPosition = getRealPosition(holder)
        val data = mDatas[realPosition]

        onBind(holder, realPosition, data)

        // Listeners are attached only if one was set before this bind; setting one later takes
        // effect on the next bind.
        if (mListener != null){

            holder?.itemView?.setOnClickListener{

                if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER)
                    return@setOnClickListener

                // realPosition and data are captured at bind time, so the callback reports the row
                // as it was last bound.
                mListener?.onItemClick(realPosition,data)

            }

            holder?.itemView?.setOnLongClickListener{

                if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER)
                    return@setOnLongClickListener false

                mListener?.onItemLongClick(realPosition,data)
                // Returning false reports the long press as not consumed.
                false
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Header and footer holders wrap the stored view itself rather than inflating a new one.
        return if (mHeaderView != null && viewType == TYPE_HEADER) return Holder(mHeaderView)
        else if (mFooterView != null && viewType == TYPE_FOOTER) return Holder(mFooterView)
        else onCreate(parent, viewType)
    }

    abstract fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: T)

    /**
     * In a grid, the header row spans every column and all other rows take one column.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        val lm = recyclerView!!.layoutManager
        if (lm is GridLayoutManager) {
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == TYPE_HEADER)
                        lm.spanCount
                    else
                        1
                }
            }
        }
    }

    /**
     * In a staggered grid, whichever row sits at layout position 0 is stretched across all spans.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder?) {
        super.onViewAttachedToWindow(holder)

        val lp = holder!!.itemView.layoutParams

        if (lp != null
                && lp is StaggeredGridLayoutManager.LayoutParams
                && holder.layoutPosition == 0)
            lp.isFullSpan = true

    }

    /**
     * onBindViewHolder calls this only for normal rows, so with a header the result is never below
     * 0.
     */
    fun getRealPosition(holder: RecyclerView.ViewHolder?): Int {
        val position = holder!!.layoutPosition
        return if (mHeaderView == null) position else position - 1
    }

    // item被点击的监听回调
    interface OnItemClickListener<in T> {

        /**
         * position is the data index, with no header offset.
         */
        fun onItemClick(position: Int, data: T)
        fun onItemLongClick(position: Int, data: T)

    }

    /**
     * A plain holder for the header and footer views; it is open so subclasses can extend it.
     */
    open class Holder(itemView: View?) : RecyclerView.ViewHolder(itemView)

}
