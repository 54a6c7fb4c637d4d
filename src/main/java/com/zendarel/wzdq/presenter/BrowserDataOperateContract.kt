/*
 * Pairs view callbacks for starting, failing and succeeding with a presenter call that posts
 * request data to a URL.
 */
package com.zendarel.wzdq.presenter

import okhttp3.RequestBody

class BrowserDataOperateContract {

    interface View {
        fun operateBrowserDataStart()

        fun operateBrowserDataFail(status: String, msg: String)

        fun operateBrowserDataSuccess()
    }

    interface Presenter {
        fun operateBrowserData(url: String, data: RequestBody)
    }
}
