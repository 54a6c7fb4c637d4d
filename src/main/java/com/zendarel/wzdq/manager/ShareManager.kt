package com.zendarel.wzdq.manager

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.zendarel.wzdq.R
import com.zendarel.wzdq.util.convertToBitmap
import com.zendarel.wzdq.util.toast

/** Sign-in with a third-party platform (QQ, WeChat) and sharing to it (WeChat, Moments, QQ) through Umeng Share. */
object ShareManager {

    /** Shares a link with its title and text, and a thumbnail when [thumb] (a Base64 image) is given; a toast tells the outcome. */
    fun share(activity: Activity, platform: SHARE_MEDIA, title: String, content: String, shareUrl: String, thumb: String?) {
        val web = UMWeb(shareUrl)
        web.title = title
        web.description = content
        thumb?.let { web.setThumb(UMImage(activity, it.convertToBitmap())) }
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) = Unit

            override fun onResult(platform: SHARE_MEDIA) = activity.toast(R.string.shareSuccess)

            override fun onError(platform: SHARE_MEDIA, t: Throwable) = activity.toast(R.string.shareFail)

            override fun onCancel(platform: SHARE_MEDIA) = Unit
        }).share()
    }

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
