/*
 * Loads the recommended websites in two steps: any cached list from SpManager is shown first, then
 * the service's reply replaces it. The reply is a JSON array, and the lstWebSite of its first
 * element is shown, after which the raw text becomes the new cache. A reply that does not parse
 * reports status "-404" and leaves the cache unchanged; a failed request passes its status and
 * message through.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.RecommendWebsiteData
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

/**
 * With no view, a call still fetches and refreshes the cache.
 */
class RecommendWebsitePresenter(private val mView: RecommendWebsiteContract.View? = null) : RecommendWebsiteContract.Presenter {

    override fun getRecommendSite() {
        mView?.getRecommendWebsiteStart()
        // The sites last received show at once; the service's answer follows.
        SpManager.getCachedRecommendWebsiteData()?.let { mView?.getRecommendWebsiteSuccess(it) }
        ApiClient().getRecommendWebsite(object : CommonObserver(CommonObserver.DT_DATA_OR_RET_CODE) {
            override fun onSuccess(retString: String) {
                try {
                    // fromJson gives null for an empty body, which is turned into the same
                    // exception so one catch covers both cases; a body of "[]" gives an empty list
                    // to the view and is still cached.
                    val list: List<RecommendWebsiteData> = GsonProvider.gson.fromJson<List<RecommendWebsiteData>>(retString, object : TypeToken<List<RecommendWebsiteData>>() {}.type) ?: throw JsonSyntaxException("empty body")
                    mView?.getRecommendWebsiteSuccess(list.firstOrNull()?.lstWebSite.orEmpty())
                    // Kept as received: SpManager reads the cache in this form
                    SpManager.saveRecommendWebsiteData(retString)
                } catch (e: JsonSyntaxException) {
                    mView?.getRecommendSiteFail("-404", "json exception")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getRecommendSiteFail(status, msg)
            }
        })
    }
}
