package com.zendarel.wzdq.presenter

/** The start-up settings from the service; each reply is written to SpManager or the database by its observer. */
class ConfigContract {
    interface Presenter {
        fun getConfigParams()
        fun getSearchRecommend(ts: String)
        fun getWebAdBlocker()
        fun getWebForbidden()
    }
}
