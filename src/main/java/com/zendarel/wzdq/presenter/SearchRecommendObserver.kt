/*
 * Parses a search-recommendation response, saves each listed site to the local database and then
 * records the response's ts through SpManager. ConfigPresenter.getSearchRecommend sends a ts with
 * the request.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.SearchRecommendBean
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class SearchRecommendObserver(dataType: Int) : CommonObserver(dataType) {

    override fun onSuccess(retString: String) {
        try {
            val jsonObject = JSONObject(retString)
            val ts = jsonObject.getString("ts")
            val jsonArray = jsonObject.getJSONArray("list")
            val length = jsonArray.length()
            for (i in 0 until length) {
                val item = jsonArray.getJSONObject(i)
                val id = item.getLong("id")
                val name = item.getString("name")
                val pinyin = item.getString("pinyin")
                val hostsStrings = mutableListOf<String>()
                val hostArray = item.getJSONArray("hosts")
                for (j in 0 until hostArray.length()) {
                    // Each host entry is kept as its toString text, so entries that are not
                    // strings are also stored as text.
                    hostsStrings.add(hostArray.get(j).toString())
                }
                val displayUrl = item.getString("displayurl")
                val maskedUrl = item.getString("maskedurl")
                val logo = item.getString("logo")
                val sort = item.getInt("sort")
                val isDel = item.getString("isdel")

                val bean = SearchRecommendBean(id, name, pinyin, hostsStrings, displayUrl, maskedUrl, logo, sort, isDel)
                // insertOrReplace overwrites a saved row with the same key rather than failing on
                // it.
                DaoSessionProvider.getDaoSession()!!.searchRecommendBeanDao.insertOrReplace(bean)
            }
            // Stored only after every item parses, so a JSONException partway through leaves the
            // earlier items saved but the old ts in place.
            SpManager.setSearchRecommendTs(ts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onError(status: String, msg: String) {
    }

}
