/*
 * Loads the sections in two steps: any cached list from SpManager is shown first, then the
 * service's reply replaces it. The view gets the wl list of the reply's first array element, and
 * the raw text becomes the new cache. A reply that does not parse reports "-404" and keeps the old
 * cache; request errors pass through unchanged.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.SectionData
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

class SectionPresenter(private val mView: SectionContract.View? = null) : SectionContract.Presenter {

    override fun getSection() {
        mView?.getSectionStart()
        // The sections last received show at once; the service's answer follows.
        SpManager.getCachedSectionData()?.let { mView?.getSectionSuccess(it) }
        ApiClient().getSection(object : CommonObserver(CommonObserver.DT_DATA_OR_RET_CODE) {
            override fun onSuccess(retString: String) {
                try {
                    // A null result (empty body) is turned into a parse error; "[]" yields an
                    // empty list and is still cached.
                    val list: List<SectionData> = GsonProvider.gson.fromJson<List<SectionData>>(retString, object : TypeToken<List<SectionData>>() {}.type) ?: throw JsonSyntaxException("empty body")
                    mView?.getSectionSuccess(list.firstOrNull()?.wl.orEmpty())
                    // Kept as received: SpManager reads the cache in this form
                    SpManager.saveSectionData(retString)
                } catch (e: JsonSyntaxException) {
                    mView?.getSectionFail("-404", "json exception")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getSectionFail(status, msg)
            }
        })
    }
}
