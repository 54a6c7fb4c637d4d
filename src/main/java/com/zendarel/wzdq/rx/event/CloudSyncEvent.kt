package com.zendarel.wzdq.rx.event

/** Cloud data has been written to the database. */
class CloudSyncEvent(val data: Any?)
