/*
 * Declares cloud sync callbacks, whose success carries bookmark and history lists that may each be
 * null, and the presenter call posting data to a URL.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.db.bean.WebHistoryBean
import okhttp3.RequestBody

class CloudSyncContract {

    interface View {
        fun syncCloudDataStart()

        fun syncCloudDataSuccess(bookmarkBeanList: List<BookmarkBean>?, webHistoryBeanList: List<WebHistoryBean>?)

        fun syncCloudDataFail(status: String, msg: String)
    }

    interface Presenter {
        fun syncCloudData(url: String, data: RequestBody)
    }
}
