/*
 * Binds a list of MenuBean entries to home-menu cells inflated from item_home_menu, with
 * CommonRecyclerAdapter supplying the inflater and the data position. Each bind copies the bean's
 * label and icon, mirrors its enable and checked flags onto both views, and shows the red dot only
 * when notify is set and removes it from layout otherwise.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.widget.MenuBean
import kotlinx.android.synthetic.main.item_home_menu.view.*

class HomeMenuAdapter(mContext: Context, mDatas: MutableList<MenuBean>) :
    CommonRecyclerAdapter<MenuBean>(mContext, mDatas) {
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        return ViewHolder(mInflater!!.inflate(R.layout.item_home_menu, parent, false))
    }

    inner class ViewHolder(view: View) : Holder(view)

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: MenuBean) {
        viewHolder?.itemView?.menuText?.let {
            it.text = data.text
        }
        viewHolder?.itemView?.menuText?.isEnabled = data.enable
        /**
         * Text and image get the same enabled and pressed states, so the whole cell appears as one
         * disabled or selected item.
         */
        viewHolder?.itemView?.menuText?.isPressed = data.checked

        viewHolder?.itemView?.menuImage?.let {
            it.setImageResource(data.drawableResId)
        }
        viewHolder?.itemView?.menuImage?.isEnabled = data.enable
        viewHolder?.itemView?.menuImage?.isPressed = data.checked
        viewHolder?.itemView?.redDot?.let {
            it.visibility = if(data.notify) View.VISIBLE else View.GONE
        }
    }


}
