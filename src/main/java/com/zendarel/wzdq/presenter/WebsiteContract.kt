/*
 * Declares the view callbacks for loading website data and the presenter call that starts the
 * load.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.data.WebsiteData

class WebsiteContract {

    interface View {
        fun getWebsiteSuccess(websiteData: WebsiteData)

        fun getWebsiteFail(status: String, msg: String)

        fun getWebsiteStart()
    }

    interface Presenter {
        fun getWebsite()
    }
}
