package com.zendarel.wzdq.net.download

import com.zendarel.wzdq.net.CommonFileObserver
import java.io.File

/** What a file download tells its starter, from start to success, failure or cancel. */
interface DownloadCallback {
    fun onDownloadStart(observer: CommonFileObserver)

    fun onProgressChanged(progress: Long, total: Long)

    fun onNetSpeedChanged(speed: Long)

    fun onDownloadSuccess(file: File)

    fun onUpdateObserver(fileObserver: CommonFileObserver)

    fun onDownloadFail(msg: String)

    fun onCancel()
}
