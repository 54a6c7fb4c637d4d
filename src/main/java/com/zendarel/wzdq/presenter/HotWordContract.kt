/*
 * Declares the hot-word screen's callbacks (start, parsed word list, or failure status and
 * message) and the presenter request that drives them.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.db.bean.HotWordBean

class HotWordContract {
    interface View {
        fun getHotWordSuccess(dataList: List<HotWordBean>)

        fun getHotWordFail(status: String, msg: String)

        fun getHotWordStart()
    }

    interface Presenter {
        fun getHotWord(code: String)
    }
}
