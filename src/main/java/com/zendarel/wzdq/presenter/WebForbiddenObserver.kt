/*
 * Turns a forbidden-site update into a list of added or updated entries and a list of deleted
 * entries, then hands both to SpManager.updateWebForbidden. ConfigPresenter.getWebForbidden
 * requests it with the newest stored timestamp.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.data.WebForbiddenData
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class WebForbiddenObserver(dataType: Int) : CommonObserver(dataType) {

    override fun onSuccess(retString: String) {
        try {
            val jsonObject = JSONObject(retString)
            val addList = jsonObject.getJSONArray("add_update")
            // Both arrays must be present, even if empty, and if either is missing nothing is
            // passed on.
            val delList = jsonObject.getJSONArray("del")

            val wfdAddList = mutableListOf<WebForbiddenData>()
            val wfdDelList = mutableListOf<WebForbiddenData>()

            // Any item lacking id, url or timestamp throws, which drops the whole update rather
            // than applying part of it.
            for (i in 0 until addList.length()) {
                val item = addList.getJSONObject(i)
                val id = item.getLong("id")
                val url = item.getString("url")
                val timestamp = item.getLong("timestamp")
                wfdAddList.add(WebForbiddenData(id, url, timestamp))
            }

            for (i in 0 until delList.length()) {
                val item = delList.getJSONObject(i)
                val id = item.getLong("id")
                val url = item.getString("url")
                val timestamp = item.getLong("timestamp")
                wfdDelList.add(WebForbiddenData(id, url, timestamp))
            }

            SpManager.updateWebForbidden(wfdAddList, wfdDelList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onError(status: String, msg: String) {
    }

}
