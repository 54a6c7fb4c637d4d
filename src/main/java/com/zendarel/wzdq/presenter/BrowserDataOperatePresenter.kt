/*
 * Posts a request body to a URL through ApiClient and reports start, success or failure to an
 * optional view; the reply text is ignored.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.net.CommonObserver
import okhttp3.RequestBody

/**
 * With no view given, the request still runs but nobody is notified.
 */
class BrowserDataOperatePresenter(private val mView: BrowserDataOperateContract.View? = null) : BrowserDataOperateContract.Presenter {

    override fun operateBrowserData(url: String, data: RequestBody) {
        mView?.operateBrowserDataStart()
        ApiClient().operateBrowserData(url, data, object : CommonObserver() {
            override fun onSuccess(retString: String) {
                mView?.operateBrowserDataSuccess()
            }

            override fun onError(status: String, msg: String) {
                mView?.operateBrowserDataFail(status, msg)
            }
        })
    }
}
