/*
 * Pairs a presenter fetching live server data with a view told of start, success or failure.
 */
package com.zendarel.presenter

import com.zendarel.wzdq.data.LiveServerData

class LiveServerContract {

    interface Presenter{
        fun getLiveServer()
    }

    interface View{
        fun getLiveServerSuccess(data: LiveServerData)
        fun getLiveServerStart()
        fun getLiveServerFail(status : String,msg: String)
    }
}
