/*
 * Fetches one page of videos for its view: it signals start, asks ApiClient for the page, then
 * parses the returned text with Gson into BaisiVideoData and reports success, or else reports the
 * failure status and message.
 */
package com.zendarel.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.BaisiVideoData
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

class BaisiVideoPresenter(private val mView: BaisiVideoContract.View? = null) : BaisiVideoContract.Presenter{

    override fun getVideos(rowNum: Long, pageIndex: Int, pageSize: Int) {
        //开始
        mView?.getVideoStart()

        val apiClient = ApiClient()
        apiClient.getBaisiVideos(rowNum, pageIndex, pageSize, object : CommonObserver() {
            override fun onSuccess(retString: String) {
                try {
                    // A null parse result, as Gson gives for an empty body, is thrown as
                    // JsonSyntaxException so it lands in the same "-404" failure as malformed
                    // JSON.
                    val data = GsonProvider.gson.fromJson(retString, BaisiVideoData::class.java) ?: throw JsonSyntaxException("empty body")
                    mView?.run {
                        getVideoSuccess(data)
                    }
                } catch (ex: JsonSyntaxException) {
                    mView?.run {
                        getVideoFail("-404", "json exception")
                    }
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.run {
                    getVideoFail(status, msg)
                }
            }
        })
    }

}
