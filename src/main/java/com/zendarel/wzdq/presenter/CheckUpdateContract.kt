package com.zendarel.wzdq.presenter

/** Start fires before the request; then no update, an update (forced or not) or a fail. */
class CheckUpdateContract {
    interface Presenter {
        fun checkUpdate()
    }

    interface View {
        fun checkUpdateStart()
        fun onNoUpdate()
        fun onUpdateAvailable(force: Boolean, versionName: String, downloadUrl: String, content: String)
        fun checkUpdateFail(status: String, msg: String)
    }
}
