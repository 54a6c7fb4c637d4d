/*
 * Declares the recommended-website screen's start, website-list success and failure callbacks,
 * plus the presenter call that requests that list.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.bean.WebsiteBean

class RecommendWebsiteContract {
    interface View {
        fun getRecommendWebsiteSuccess(websiteList: List<WebsiteBean>)

        fun getRecommendSiteFail(status: String, msg: String)

        fun getRecommendWebsiteStart()
    }

    interface Presenter {
        fun getRecommendSite()
    }
}
