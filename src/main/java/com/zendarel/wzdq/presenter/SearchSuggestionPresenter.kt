/*
 * Fetches search suggestions for a keyword and reports them to an optional view, calling start
 * first and then either a list of strings or a status and message. A null view turns every
 * callback into a no-op, while the request still runs.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class SearchSuggestionPresenter(private val mView: SearchSuggestionContract.View? = null) : SearchSuggestionContract.Presenter {

    override fun getSearchSuggestion(keyword: String) {

        mView?.getSearchSuggestionStart()
        ApiClient().getSearchSuggestion(keyword,object : CommonObserver(CommonObserver.DT_STRING) {
            override fun onSuccess(retString: String) {
                var result = retString
                try {
                    // Cuts a callback wrapper such as cb({...}); down to the text between the
                    // first "(" and the last ");". If ");" is absent the end index is -1,
                    // substring throws, and the raw text is kept.
                    result = retString.substring(retString.indexOf("(") + 1, retString.lastIndexOf(");"));
                } catch (e: StringIndexOutOfBoundsException) {
                    // response is not wrapped in a callback; parse it as is
                }
                try {
                    // Suggestions are read from key "s"; non-JSON text or a missing key ends in
                    // the catch below.
                    val jsonArray = JSONObject(result).getJSONArray("s")
                    val list = (0 until jsonArray.length()).map { jsonArray.get(it) as String }
                    mView?.getSearchSuggestionSuccess(list)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mView?.getSearchSuggestionFail("-10000","parce error")
                }

            }

            override fun onError(status: String, msg: String) {
                mView?.getSearchSuggestionFail(status,msg)

            }
        })
    }
}
