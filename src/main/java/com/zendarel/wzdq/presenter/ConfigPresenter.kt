/*
 * Starts configuration requests, each on a new ApiClient with an observer that parses and stores
 * the response.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.manager.AdBlockManager
import com.zendarel.wzdq.net.CommonObserver

class ConfigPresenter : ConfigContract.Presenter {

    // Called first at start: fetches the forbidden-site changes, which no other call asks for.
    fun initialize() = getWebForbidden()

    override fun getConfigParams() {
        ApiClient().getConfigParams(ConfigParamsObserver(CommonObserver.DT_CODE_MSG_DATA))
    }

    override fun getSearchRecommend(ts: String) {
        ApiClient().getSearchRecommend(ts, SearchRecommendObserver(CommonObserver.DT_DATA_OR_RET_CODE))
    }

    override fun getWebAdBlocker() {
        ApiClient().getWebAdBlocker(WebAdBlockerObserver(CommonObserver.DT_DATA_OR_RET_CODE))
    }

    override fun getWebForbidden() {
        val list = AdBlockManager.mWebForbiddenList
        // With no stored forbidden entries there is no timestamp to date an update from, so no
        // request is sent.
        if (list == null || list.isEmpty()) return
        // The last entry's timestamp goes as a string, and WebForbiddenObserver then merges the
        // returned additions and deletions.
        val timestamp = list.last().timestamp
        ApiClient().getWebForbidden("$timestamp", WebForbiddenObserver(CommonObserver.DT_CODE_MSG_DATA))
    }

}
