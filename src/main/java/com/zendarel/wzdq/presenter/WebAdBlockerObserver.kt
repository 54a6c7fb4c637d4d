/*
 * Stores the web ad-blocking black list, white list and script strings from the response through
 * SpManager.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class WebAdBlockerObserver(dataType: Int) : CommonObserver(dataType) {

    override fun onSuccess(retString: String) {
        try {
            val jsonObject = JSONObject(retString)
            // All three keys are read before any write, so a missing one throws and keeps the
            // previous three values.
            val blackListString = jsonObject.getString("bs")
            val whiteListString = jsonObject.getString("ws")
            val jsString = jsonObject.getString("jc")
            SpManager.setWebAdBlackString(blackListString)
            SpManager.setWebAdWhiteString(whiteListString)
            SpManager.setWebAdJsString(jsString)
        } catch (e: JSONException) {
        }
    }

    override fun onError(status: String, msg: String) {
    }

}
