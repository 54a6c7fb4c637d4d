/*
 * Loads the home novel section for its view: it signals start, requests the raw text from
 * ApiClient, and parses it by hand with org.json rather than Gson. The first two entries of
 * data.recommend_list become the novel list and the catalog list, each item mapped to
 * HomeNovelData, and both go to the view with the more link. Any JSON shape problem becomes a
 * "-404" failure.
 */
package com.zendarel.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.HomeNovelData
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class HomeNovelPresenter(private val mView: HomeNovelContract.View? = null) : HomeNovelContract.Presenter {
    override fun getHomeNovel() {
        mView?.getHomeNovelStart()

        val client = ApiClient()
        client.getHomeNovel(object : CommonObserver() {
            override fun onSuccess(retString: String) {
                try {
                    //data
                    val data = JSONObject(retString).getJSONObject("data")
                    //更多URL
                    val moreUrl = data.getString("more")
                    //recommend_list
                    val jsonArray = data.getJSONArray("recommend_list")
                    //小说
                    val novelArray = jsonArray.getJSONObject(0).getJSONArray("list")
                    //小说目录
                    val novelCatalogArray = jsonArray.getJSONObject(1).getJSONArray("list")
                    val novelList = ArrayList<HomeNovelData>()
                    val novelCatalogList = ArrayList<HomeNovelData>()
                    (0 until novelArray.length()).map { novelArray.getJSONObject(it) }
                            .forEach {
                                val id = it.getString("id")
                                val title = it.getString("title")
                                val pic = it.getString("pic")
                                val url = it.getString("url")
                                val novelData = HomeNovelData(id, title, pic, url)
                                novelList.add(novelData)
                            }
                    (0 until novelCatalogArray.length()).map { novelCatalogArray.getJSONObject(it) }
                            .forEach {
                                val id = it.getString("id")
                                val title = it.getString("title")
                                val pic = it.getString("pic")
                                val url = it.getString("url")
                                val catalogData = HomeNovelData(id, title, pic, url)
                                novelCatalogList.add(catalogData)
                            }
                    // Reached only when both arrays parsed completely; empty arrays give empty
                    // lists rather than a failure.
                    mView?.getHomeNovelSuccess(moreUrl, novelList, novelCatalogList)
                } catch (e: JSONException) {
                    mView?.run {
                        getHomeNovelFail("-404", "json exception")
                    }
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.run {
                    getHomeNovelFail(status, msg)
                }
            }
        })
    }

}
