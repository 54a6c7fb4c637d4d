/*
 * Shows any cached website data at once, then fetches fresh data, parses it with Gson, shows it
 * and passes the raw reply to SpManager to save only once it parses.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

class WebsitePresenter(private val mView: WebsiteContract.View? = null) : WebsiteContract.Presenter {

    override fun getWebsite() {
        val data = SpManager.getCachedWebsiteData()
        mView?.getWebsiteStart()
        // With a cached copy, getWebsiteSuccess runs twice: now, and again when the network reply
        // parses.
        data?.let {
            mView?.getWebsiteSuccess(it)
        }
        ApiClient().getWebsite(object : CommonObserver(CommonObserver.DT_DATA_OR_RET_CODE) {
            override fun onSuccess(retString: String) {
                try {
                    // Gson yields null for an empty reply; throwing sends that to the same failure
                    // path as malformed JSON.
                    val websiteData = GsonProvider.gson.fromJson(retString, WebsiteData::class.java) ?: throw JsonSyntaxException("empty body")
                    mView?.getWebsiteSuccess(websiteData)

                    SpManager.saveWebsiteData(retString)
                } catch (e: JsonSyntaxException) {
                    mView?.getWebsiteFail("-404", "json exception")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getWebsiteFail(status, msg)
            }
        })
    }
}
