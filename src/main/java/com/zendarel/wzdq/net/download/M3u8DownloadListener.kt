/*
 * Callbacks for a download's completion state and network speed.
 */
package com.zendarel.wzdq.net.download

/**
 * 下载进度监听类
 */
interface M3u8DownloadListener{
    fun onProgress(done: Boolean)

    fun onNetSpeed(speed: Long)
}
