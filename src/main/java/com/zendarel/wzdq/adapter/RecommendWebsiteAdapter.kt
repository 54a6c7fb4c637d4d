/*
 * Shows recommended websites as RecyclerView rows: the CommonRecyclerAdapter base calls onCreate
 * to inflate item_recommend_website into a ViewHolder, then onBind to write each WebsiteBean's
 * name and logo into that row's views.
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
import com.zendarel.wzdq.db.bean.WebsiteBean
import com.zendarel.wzdq.util.loadImage
import com.zendarel.wzdq.util.toSafeString

/**
 *@Description 推荐网址Adapter
 */
class RecommendWebsiteAdapter(mContext: Context, mDatas: MutableList<WebsiteBean>)
    : CommonRecyclerAdapter<WebsiteBean>(mContext, mDatas) {
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself; mInflater
        // must already be set by the base class, or !! throws.
        return ViewHolder(mInflater!!.inflate(R.layout.item_recommend_website, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: WebsiteBean) {
        val name = data.webName.toSafeString()
        // Each safe call means a null holder or a missing view id leaves the row unchanged instead
        // of throwing.
        viewHolder?.itemView?.findViewById<TextView>(R.id.text)?.text = name
        viewHolder?.itemView?.findViewById<ImageView>(R.id.image)?.apply {
            loadImage(data.logo)
        }
    }

    inner class ViewHolder(view: View) : CommonRecyclerAdapter.Holder(view)
}
