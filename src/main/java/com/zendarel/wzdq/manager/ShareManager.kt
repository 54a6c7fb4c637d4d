package com.zendarel.wzdq.manager

import android.app.Activity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/** Sign-in with a third-party platform (QQ, WeChat) through Umeng Share. */
object ShareManager {

    /** Asks the platform for its user's info: uid, name, iconurl, gender... as the platform names them. */
    fun login(activity: Activity, platform: SHARE_MEDIA, listener: ThirdPartyLoginListener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) = Unit

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
                if (data == null) listener.onFail(action, "no user info") else listener.onSuccess(data)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                listener.onFail(action, t.message ?: "")
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                listener.onCancel()
            }
        })
    }

    interface ThirdPartyLoginListener {
        fun onFail(status: Int, message: String)
        fun onSuccess(info: Map<String, String>)
        fun onCancel()
    }
}
