/*
 * Pairs a presenter requesting a page of videos with a view told of start, success or failure.
 */
package com.zendarel.presenter

import com.zendarel.wzdq.data.BaisiVideoData

class BaisiVideoContract {

    interface Presenter{
        fun getVideos(rowNum:Long,pageIndex:Int,pageSize:Int)
    }

    interface View {
        fun getVideoSuccess(data: BaisiVideoData)
        fun getVideoFail(status: String, msg: String)
        fun getVideoStart()
    }

}
