/*
 * Declares the view callbacks and the presenter call used to load home bookmarks: start first,
 * then success or failure.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.data.HomeBookmarkData

class HomeBookmarkContract {

    interface View {

        fun getHomeBookmarkStart()

        fun getHomeBookmarkSuccess(dataList: List<HomeBookmarkData>)

        fun getHomeBookmarkFail(status: String, msg: String)

    }

    interface Presenter {

        fun getHomeBookmark()

    }

}
