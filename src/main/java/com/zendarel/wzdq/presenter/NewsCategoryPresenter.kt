/*
 * Requests the news categories and passes them to the view only when the decoded body carries
 * return code 10000. After the start callback, the observer decodes the reply with the shared Gson
 * instance. Any other code becomes a failure whose status is the code as text. Transport errors
 * pass through unchanged.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.db.bean.NewsCategoryBean
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider

class NewsCategoryPresenter(private val mView: NewsCategoryContract.View?=null) : NewsCategoryContract.Presenter {

    override fun getNewsCategory() {
        mView?.getNewsCategoryStart()
        ApiClient().getNewsCategory(object : CommonObserver(CommonObserver.DT_DATA_OR_RET_CODE) {
            override fun onSuccess(retString: String) {
                try {
                    // Gson yields null for an empty body; throwing here routes it to the same
                    // "-404" failure as malformed JSON.
                    val newsCategoryBean = GsonProvider.gson.fromJson(retString, NewsCategoryBean::class.java) ?: throw JsonSyntaxException("empty body")
                    // 10000 marks a successful response
                    if (newsCategoryBean.returnCode == 10000) {
                        mView?.getNewsCategorySuccess(newsCategoryBean)
                    } else {
                        mView?.getNewsCategoryFail("${newsCategoryBean.returnCode}", newsCategoryBean.msg)
                    }
                } catch (e: JsonSyntaxException) {
                    mView?.getNewsCategoryFail("-404","json exception")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getNewsCategoryFail(status, msg)
            }
        })
    }
}
