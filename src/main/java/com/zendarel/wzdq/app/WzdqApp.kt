/*
 * Sets up the application process. The companion holds the process-wide application reference and
 * an analytics instance that is created on first read. onCreate stores that reference before it
 * initializes the sharing and analytics libraries, and it installs the crash handler last. The
 * init block sets the share platform keys while the object is being built, so they are set before
 * onCreate runs.
 */
package com.zendarel.wzdq.app

import android.support.multidex.MultiDexApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.zendarel.wzdq.crash.CrashHandler
import com.zendarel.wzdq.manager.ConfigManager
import kotlin.properties.Delegates

open class WzdqApp : MultiDexApplication() {

    companion object {

        // 首次读取时创建实例
        var mFirebaseAnalytics: FirebaseAnalytics? = null
            get() {
                // The getter needs instance, so reading it before onCreate has assigned instance
                // throws an exception.
                if (field == null) {
                    field = FirebaseAnalytics.getInstance(instance)
                }
                return field
            }

        var instance: WzdqApp by Delegates.notNull()
        //是否用户进入程序 5秒后的状态
        var fiveSecLaterAfterEnter = false
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        //友盟
        UMShareAPI.get(instance)
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
        UMConfigure.init(instance, "YOUR_UMENG_APP_KEY", ConfigManager.getChannel(instance), UMConfigure.DEVICE_TYPE_PHONE, null)
        UMConfigure.setLogEnabled(true)
        Config.DEBUG = true
        val exceptionHandler = CrashHandler()
        exceptionHandler.init(applicationContext)
    }

    init {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
    }
}
