package com.zendarel.wzdq.rx.event

import com.zendarel.wzdq.db.bean.DownloadFileBean

/** A download's record changed (state or progress). */
class DownloadEvent(val bean: DownloadFileBean?)
