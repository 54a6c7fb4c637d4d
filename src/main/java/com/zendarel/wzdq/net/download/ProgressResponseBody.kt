package com.zendarel.wzdq.net.download

import java.io.IOException
import java.net.SocketException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * Wraps a body so every read reports the running byte total and the size of that read.
 */
class ProgressResponseBody(private val responseBody: ResponseBody, private val downloadProgressListener: DownloadProgressListener) :
    ResponseBody() {
    private var bufferedSource: BufferedSource? = null
    private var totalBytesRead: Long = 0

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }


    override fun source(): BufferedSource? {
        // Wrapped once and cached, so all reads share one counter and one buffer.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()))
        }
        return bufferedSource
    }


    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                // A SocketException reports a speed of 0 and goes on to the caller, so a dropped
                // connection fails the download instead of ending the file early.
                var bytesRead = 0L
                try {
                    bytesRead = super.read(sink, byteCount)
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += if (bytesRead.toInt() != -1) bytesRead else 0
                    // totalSize comes from contentLength() and may be -1 when the length is
                    // unknown.
                    downloadProgressListener.onProgress(
                        totalBytesRead,
                        responseBody.contentLength(),
                        bytesRead.toInt() == -1
                    )

                    // At end of stream this passes -1.
                    downloadProgressListener.onNetSpeed(bytesRead)
                } catch (e: SocketException) {
                    downloadProgressListener.onNetSpeed(0)
                    throw e
                }

                return bytesRead
            }
        }
    }
}
