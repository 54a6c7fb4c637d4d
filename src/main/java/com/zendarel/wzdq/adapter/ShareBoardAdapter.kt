/*
 * Lists share targets as RecyclerView rows: CommonRecyclerAdapter calls onCreate to inflate
 * item_share into a ViewHolder and onBind to show each ShareBoardBean's drawable resource and
 * label.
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
import com.zendarel.wzdq.widget.ShareBoardBean

class ShareBoardAdapter
(mContext: Context, mDatas: MutableList<ShareBoardBean>)
    : CommonRecyclerAdapter<ShareBoardBean>(mContext, mDatas) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater!!.inflate(R.layout.item_share, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: ShareBoardBean) {
        // drawableResId is set directly as a resource id, so this row needs no loadImage step as
        // the other adapters do.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.shareToIcon)?.setImageResource(data.drawableResId)
        viewHolder?.itemView?.findViewById<TextView>(R.id.shareToText)?.text = data.text
    }

    // Adds nothing to Holder; it only gives onCreate a concrete holder type to return.
    inner class ViewHolder(view: View) : CommonRecyclerAdapter.Holder(view)
}
