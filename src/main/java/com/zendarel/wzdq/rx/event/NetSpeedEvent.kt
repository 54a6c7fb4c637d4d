package com.zendarel.wzdq.rx.event

import com.zendarel.wzdq.db.bean.DownloadFileBean

/** A running download's speed, in KB/s. */
class NetSpeedEvent(val bean: DownloadFileBean?, val netSpeed: Long)
