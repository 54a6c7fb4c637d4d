/*
 * Loads one page of news for a category and hands the decoded NewsRetBean to the view. getNews
 * signals start and passes category, both keys, index and size unchanged to a new ApiClient. The
 * observer accepts only return code 10000. Any other code fails with that code as the status
 * string, so 20001 becomes "20001". Transport errors forward status and message as given.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

class NewsPresenter(private val mView: NewsContract.View?=null) : NewsContract.Presenter {

    override fun getNews(category: String, startKey: String, newKey: String, index: Int, size: Int) {
        mView?.getNewsStart()
        ApiClient().getNews(category, startKey, newKey, index, size,
                object : CommonObserver(CommonObserver.DT_DATA_OR_RET_CODE) {
                    override fun onSuccess(retString: String) {
                        try {
                            // A null result from an empty body is turned into JsonSyntaxException,
                            // so it is reported as "-404".
                            val newsRetBean = GsonProvider.gson.fromJson(retString, NewsRetBean::class.java) ?: throw JsonSyntaxException("empty body")
                            // 10000 marks a successful response
                            if (newsRetBean.returnCode == 10000) {
                                mView?.getNewsSuccess(newsRetBean)
                            } else {
                                mView?.getNewsFail("${newsRetBean.returnCode}", newsRetBean.msg)
                            }
                        } catch (e: JsonSyntaxException) {
                            mView?.getNewsFail("-404","json exception")
                        }
                    }

                    override fun onError(status: String, msg: String) {
                        mView?.getNewsFail(status, msg)
                    }
                })
    }
}
