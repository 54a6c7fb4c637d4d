package com.zendarel.wzdq.net.download

/** A download record's state; its ordinal is what DownloadFileBean.state stores. */
enum class DownloadFileBeanState {
    WAITTODOWNLOAD, DOWNLOADING, PAUSEDOWNLOAD, DOWNLOADSUCCESS, DOWNLOADFAIL
}
