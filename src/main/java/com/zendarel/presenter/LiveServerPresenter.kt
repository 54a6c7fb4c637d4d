/*
 * Fetches live server data for its view: it signals start, asks ApiClient for it, and parses the
 * returned text with Gson into LiveServerData. Parsed data goes to the success callback; transport
 * errors pass their status and message through unchanged.
 */
package com.zendarel.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.LiveServerData
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

/**
 * With the default null view the request still runs, but every result is dropped.
 */
class LiveServerPresenter(private val mView: LiveServerContract.View? = null) : LiveServerContract.Presenter {

    override fun getLiveServer(){
        mView?.getLiveServerStart()

        val apiClient = ApiClient()
        apiClient.getLiveServer(object : CommonObserver(){
            override fun onSuccess(retString: String) {
                try {
                    val data = GsonProvider.gson.fromJson<LiveServerData>(retString, LiveServerData::class.java) ?: throw JsonSyntaxException("empty body")
                    mView?.run {
                        getLiveServerSuccess(data)
                    }
                }catch (ex : JsonSyntaxException){
                    mView?.run {
                        getLiveServerFail("-404","json exception")
                    }
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.run {
                    getLiveServerFail(status,msg)
                }
            }
        })
    }
}
