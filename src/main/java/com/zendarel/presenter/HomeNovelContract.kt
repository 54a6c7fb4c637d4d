/*
 * Pairs a presenter loading home novels with a view receiving a more-link and two lists, or a
 * failure status and message.
 */
package com.zendarel.presenter

import com.zendarel.wzdq.data.HomeNovelData

class HomeNovelContract {

    interface Presenter {
        fun getHomeNovel()
    }

    interface View {
        fun getHomeNovelSuccess(moreUrl: String, novelList: List<HomeNovelData>, novelCatalogList: List<HomeNovelData>)
        fun getHomeNovelFail(status: String, msg: String)
        fun getHomeNovelStart()
    }
}
