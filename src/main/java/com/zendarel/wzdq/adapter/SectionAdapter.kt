/*
 * Fills RecyclerView rows from SectionBean items through CommonRecyclerAdapter: onCreate inflates
 * item_section into a ViewHolder, and onBind puts the bean's n field in the text view and its i
 * field, after toSafeString, into the image view.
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
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.util.loadImage
import com.zendarel.wzdq.util.toSafeString

class SectionAdapter(mContext: Context, mDatas: MutableList<SectionBean>)
    : CommonRecyclerAdapter<SectionBean>(mContext, mDatas) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent lets the row's layout params come from the list, while attachToRoot false
        // leaves adding the view to RecyclerView.
        return ViewHolder(mInflater!!.inflate(R.layout.item_section, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: SectionBean) {
        // Only the image value goes through toSafeString here; the label text is shown as-is.
        viewHolder?.itemView?.findViewById<TextView>(R.id.text)?.text = data.n

        val logo = data.i.toSafeString()
        // apply makes the ImageView the receiver of loadImage; if the view is not found, nothing
        // is loaded.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.image)?.apply {
            loadImage(logo)
        }
    }

    inner class ViewHolder(view: View) : CommonRecyclerAdapter.Holder(view)
}
