/*
 * Shows each blocked ad entry's domain in a list row and lets the user delete it. onCreate
 * inflates the row and onBind fills it; the delete listener finds stored WebAdBean rows by domain,
 * deletes them through the greenDAO session, then removes the row from the adapter.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.WebAdBean
import com.zendarel.wzdq.db.dao.WebAdBeanDao
import net.telsario.greendao.extensions.dbDelete
import net.telsario.greendao.extensions.dbQueryBuilder

class BlockedAdAdapter : CommonRecyclerAdapter<WebAdBean>{

    constructor(mContext: Context, mDatas: MutableList<WebAdBean>) : super(mContext, mDatas)

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var view = mInflater!!.inflate(R.layout.item_blocked_ad, parent, false)
        return ViewHolder(view)
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: WebAdBean) {
        //url
        var domainView = viewHolder!!.itemView.findViewById<TextView>(R.id.domain)
        domainView.text = data.domain

        //删除按钮
        var deleteView = viewHolder.itemView.findViewById<TextView>(R.id.delete)
        deleteView.setOnClickListener {
            var session = DaoSessionProvider.getDaoSession()
            // The query matches by domain rather than by the bean itself, so every stored row with
            // this domain is deleted in one tap.
            var list = session!!.webAdBeanDao.dbQueryBuilder()
                    .where(WebAdBeanDao.Properties.Domain.eq(data.domain))
                    .list()
            session.webAdBeanDao.dbDelete(list)

            // The database delete runs first, and the list row is removed afterwards at the
            // position captured when this row was bound.
            removeItem(realPosition)
        }
    }

    inner class ViewHolder : Holder{
        constructor(view: View) : super(view)
    }
}
