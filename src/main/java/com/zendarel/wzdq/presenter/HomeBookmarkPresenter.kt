/*
 * Loads home bookmarks and reports to the optional view: start before the request, then success
 * with the parsed list, or failure with a status and message.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.HomeBookmarkRetData
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

class HomeBookmarkPresenter(private val mView: HomeBookmarkContract.View? = null) : HomeBookmarkContract.Presenter {

    override fun getHomeBookmark() {
        mView?.getHomeBookmarkStart()
        ApiClient().getHomeBookmark(object : CommonObserver() {

            override fun onSuccess(retString: String) {
                try {
                    // Gson returns null for an empty body, so that case is turned into
                    // JsonSyntaxException and reported as failure "-404", the same as malformed
                    // JSON.
                    val retData = GsonProvider.gson.fromJson(retString, HomeBookmarkRetData::class.java) ?: throw JsonSyntaxException("empty body")
                    mView?.getHomeBookmarkSuccess(retData.csl)
                } catch (e: JsonSyntaxException) {
                    mView?.getHomeBookmarkFail("-404", "json exception")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getHomeBookmarkFail(status, msg)
            }

        })
    }

}
