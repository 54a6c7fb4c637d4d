package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import kotlinx.android.synthetic.main.item_search_keyword.view.*

/**
 * Rows of search words (history or suggestions): a tap on the row goes to the item click listener, a tap on the
 * arrow hands the word to the keyword listener, which puts it into the input.
 */
class SearchKeywordAdapter(mContext: Context, mDatas: ArrayList<String>) : CommonRecyclerAdapter<String>(mContext, mDatas) {

    private var mKeywordClickListener: OnKeywordClickListener? = null

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return Holder(mInflater!!.inflate(R.layout.item_search_keyword, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: String) {
        viewHolder?.itemView?.keywordText?.text = data
        viewHolder?.itemView?.keywordArrow?.setOnClickListener { mKeywordClickListener?.onKeywordClick(data) }
    }

    fun setOnKeywordClickListener(listener: OnKeywordClickListener) {
        mKeywordClickListener = listener
    }

    interface OnKeywordClickListener {
        fun onKeywordClick(key: String)
    }
}
