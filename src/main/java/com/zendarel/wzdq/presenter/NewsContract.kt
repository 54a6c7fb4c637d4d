/*
 * Declares the news screen's start, success and failure callbacks and the paged presenter request,
 * which takes a category, two keys, an index and a size.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.bean.NewsRetBean

class NewsContract {
    interface View {
        fun getNewsSuccess(newsRetBean: NewsRetBean)

        fun getNewsFail(status: String, msg: String)

        fun getNewsStart()
    }

    interface Presenter {
        fun getNews(category: String, startKey: String, newKey: String, index: Int, size: Int)
    }
}
