/*
 * Receives byte counts and speed while a download body is read.
 */
package com.zendarel.wzdq.net.download

interface DownloadProgressListener {
    fun onProgress(currentSize: Long, totalSize: Long, done: Boolean)

    fun onNetSpeed(speed: Long)
}
