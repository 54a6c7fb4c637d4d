/*
 * Asks the server for update details, parses the JSON reply and tells the view either that no
 * update exists or which version is available, its download link, its text and whether it is
 * forced.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class CheckUpdatePresenter(private val mView: CheckUpdateContract.View? = null) : CheckUpdateContract.Presenter {

    override fun checkUpdate() {
        mView?.checkUpdateStart()
        ApiClient().checkUpdate(object : CommonObserver(CommonObserver.DT_STRING) {
            override fun onSuccess(retString: String) {
                try {
                    val json = JSONObject(retString)
                    val body = json.getJSONObject("body")
                    val head = json.getJSONObject("head")
                    val status = body.getInt("status")
                    val versionName = body.getString("version_name")
                    val downloadUrl = body.getString("download_url")
                    val content = body.getString("dialog_remark")
                    // Read but unused; a missing key still counts as a failed check
                    body.getString("dialog_title")
                    body.getString("first_btn")
                    body.getString("second_btn")
                    val code = head.getInt("code")
                    // Only a body status of 3 forces the update; any other status gives an
                    // optional one.
                    val forceUpdate = status == 3
                    // The head code alone decides the outcome, so code 10000 with status 3 still
                    // calls onNoUpdate; every body field must be present, though, even then.
                    if (code == 10000) {
                        mView?.onNoUpdate()
                    } else {
                        mView?.onUpdateAvailable(forceUpdate, versionName, downloadUrl, content)
                    }
                } catch (e: JSONException) {
                    mView?.onNoUpdate()
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.checkUpdateFail(status, msg)
            }
        })
    }
}
