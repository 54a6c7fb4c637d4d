/*
 * Fetches hot words for a code and parses the JSON reply into HotWordBean items for the view.
 * getHotWord signals start, then passes a CommonObserver to a new ApiClient; success parses the
 * body, while errors forward status and message unchanged. A null mView silently skips every
 * callback but still sends the request.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.db.bean.HotWordBean
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class HotWordPresenter(private val mView: HotWordContract.View?=null) : HotWordContract.Presenter {

    override fun getHotWord(code: String) {
        mView?.getHotWordStart()
        ApiClient().getHotWord(code,object : CommonObserver() {
            override fun onSuccess(retString: String) {
                val dataList = ArrayList<HotWordBean>()
                try {
                    // A missing "hot" object or a missing url or word field throws JSONException,
                    // which is reported as status "-404".
                    val hotWords = JSONObject(retString).getJSONObject("hot")
                    val iterator = hotWords.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val entry = hotWords.getJSONObject(key)
                        val hotWord = HotWordBean()
                        // Each key of "hot" is the numeric id, so
                        // {"hot":{"12":{"url":"u","word":"w"}}} yields one bean with id 12.
                        hotWord.id = java.lang.Long.parseLong(key)
                        hotWord.url = entry.getString("url")
                        hotWord.word = entry.getString("word")
                        dataList.add(hotWord)
                    }

                    mView?.getHotWordSuccess(dataList)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mView?.getHotWordFail("-404", "json exception")
                }

            }

            override fun onError(status: String, msg: String) {
                mView?.getHotWordFail(status, msg)
            }
        })

    }
}
