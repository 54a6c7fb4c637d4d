/*
 * Wraps the service's endpoints for presenters and the download service: each plain call hands
 * api()'s request and the caller's observer to observeData. The two download methods instead build
 * a CommonFileObserver that writes the reply to disk and reports to a DownloadCallback. A single
 * file is fetched once, resuming from an offset; an m3u8 playlist chains requests, where the
 * playlist's reply starts segment 0 and each segment's successful write starts the next. Each new
 * segment observer is handed to callback.onUpdateObserver in turn, and once every segment is
 * written, the playlist is rewritten to point at the local files.
 */
package com.zendarel.wzdq.api

import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.net.CommonFileObserver
import com.zendarel.wzdq.net.download.DownloadCallback
import com.zendarel.wzdq.net.download.DownloadProgressListener
import com.zendarel.wzdq.util.api
import com.zendarel.wzdq.util.download
import com.zendarel.wzdq.util.getAppVersionName
import com.zendarel.wzdq.util.observeData
import com.zendarel.wzdq.util.observeFile
import com.zendarel.wzdq.util.writeToFile
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.net.URL

/** The app's service calls: each sends one IApi request and hands the reply to the observer on the main thread. */
class ApiClient {
    /**
     * The arguments go to the service in the order row number, page index, page size.
     */
    fun getBaisiVideos(rowNum: Long, pageIndex: Int, pageSize: Int, observer: Observer<ResponseBody>) =
        api().getBaisiVideos(rowNum, pageIndex, pageSize).observeData(observer)

    fun getHomeNovel(observer: Observer<ResponseBody>) = api().getHomeNovel().observeData(observer)

    fun getLiveServer(observer: Observer<ResponseBody>) = api().getLiveServer().observeData(observer)

    fun operateBrowserData(url: String, body: RequestBody, observer: Observer<ResponseBody>) =
        api().operateBrowserData(url, body).observeData(observer)

    // The service compares the installed version with its latest one.
    fun checkUpdate(observer: Observer<ResponseBody>) =
        api().checkUpdate(WzdqApp.instance.getAppVersionName()).observeData(observer)

    /**
     * A POST of any body to any URL the caller gives.
     */
    fun post(url: String, body: RequestBody, observer: Observer<ResponseBody>) = api().post(url, body).observeData(observer)

    fun getConfigParams(observer: Observer<ResponseBody>) = api().getConfigParams().observeData(observer)

    fun getSearchRecommend(ts: String, observer: Observer<ResponseBody>) = api().getSearchRecommend(ts).observeData(observer)

    fun getWebAdBlocker(observer: Observer<ResponseBody>) = api().getWebAdBlocker().observeData(observer)

    fun getWebForbidden(ts: String, observer: Observer<ResponseBody>) = api().getWebForbidden(ts).observeData(observer)

    fun getHomeBookmark(observer: Observer<ResponseBody>) = api().getHomeBookmark().observeData(observer)

    fun getHotWord(code: String, observer: Observer<ResponseBody>) = api().getHotWord(code).observeData(observer)

    fun getNewsCategory(observer: Observer<ResponseBody>) = api().getNewsCategory().observeData(observer)

    fun getNews(category: String, startKey: String, newKey: String, index: Int, size: Int, observer: Observer<ResponseBody>) =
        api().getNews(category, startKey, newKey, index, size).observeData(observer)

    fun getSearchSuggestion(keyword: String, observer: Observer<ResponseBody>) = api().getSearchSuggestion(keyword).observeData(observer)

    fun createUserAccount(snsId: String, snsPlatform: String, nickName: String, photo: String, email: String, mobile: String,
                          sex: String, age: String, observer: Observer<ResponseBody>) =
        api().createUserAccount(snsId, snsPlatform, nickName, photo, email, mobile, sex, age).observeData(observer)

    fun getWeatherByLocation(location: String, observer: Observer<ResponseBody>) =
        api().getWeatherByLocation(location).observeData(observer)

    fun getWeatherByIp(ip: String, observer: Observer<ResponseBody>) = api().getWeatherByIp(ip).observeData(observer)

    fun getWebsite(observer: Observer<ResponseBody>) = api().getWebsite().observeData(observer)

    /**
     * Downloads url into localPath: asks for the bytes from offset on (those already on disk) and appends
     * them. Progress counts this request's bytes. The callback hears from the io thread, after onDownloadStart.
     */
    fun download(offset: Long, url: String, localPath: String, callback: DownloadCallback) {
        // The write lambda reports whether the body reached the file; onDownloadSuccess is called
        // only when it did.
        val observer = fileObserver(callback) { body ->
            body.writeToFile(localPath).also { if (it) callback.onDownloadSuccess(File(localPath)) }
        }
        // The caller gets the observer before the request is made.
        callback.onDownloadStart(observer)
        // With an offset the request asks for the rest as an HTTP Range value: offset 1048576
        // gives "bytes=1048576-", while offset 0 sends none and fetches the whole file; this
        // download's progress is reported.
        download(listener(callback, true)).downloadFile(if (offset > 0) "bytes=$offset-" else null, url).observeFile(observer)
    }

    /**
     * Downloads an m3u8 playlist: its segments, one after another, into the folder named as localPath without
     * its extension, then the playlist, pointing at them, into localPath. Progress counts the segments.
     */
    fun download(url: String, localPath: String, callback: DownloadCallback) {
        // The playlist is read as text, and its lines are kept so that segment lines can be
        // replaced in place.
        val observer = fileObserver(callback) { body ->
            val lines = body.string().lines().toMutableList()
            // Segment lines are the non-blank ones not starting with "#": for "#EXTM3U",
            // "#EXTINF:10,", "a.ts", "", "#EXTINF:10,", "b.ts" the indices are 2 and 5.
            downloadSegments(url, lines, lines.indices.filter { lines[it].isNotBlank() && !lines[it].startsWith("#") }, 0, localPath, callback)
            // Returning true keeps the playlist's own reply from counting as a failure; failures
            // from here on come from the segments' observers.
            true
        }
        callback.onDownloadStart(observer)
        // The playlist's own bytes are not reported as progress.
        download(listener(callback, false)).downloadFile(null, url).observeFile(observer)
    }

    private fun downloadSegments(url: String, lines: MutableList<String>, segments: List<Int>, index: Int, localPath: String,
                                 callback: DownloadCallback) {
        // After the last segment, the edited lines are joined with "\n" and written over
        // localPath; tag lines stay as they were.
        if (index == segments.size) {
            File(localPath).writeText(lines.joinToString("\n"))
            callback.onDownloadSuccess(File(localPath))
            return
        }
        // A segment left by an earlier try starts again, as the body is appended.
        val segment = File(localPath.substringBeforeLast('.'), "$index.ts").apply { parentFile.mkdirs(); delete() }
        // Each segment gets its own observer, and the next request starts from inside its write
        // callback.
        val observer = fileObserver(callback) { body ->
            body.writeToFile(segment.path).also {
                if (it) {
                    // Points at the segment relative to the playlist: for localPath /x/movie.m3u8,
                    // segment 0 is saved as /x/movie/0.ts and its line becomes "movie/0.ts".
                    lines[segments[index]] = "${segment.parentFile.name}/${segment.name}"
                    // Progress counts finished segments: after the third of ten it reports 3 of
                    // 10.
                    callback.onProgressChanged(index + 1L, segments.size.toLong())
                    downloadSegments(url, lines, segments, index + 1, localPath, callback)
                }
            }
        }
        // The callback's observer is replaced with the one for this segment's request.
        callback.onUpdateObserver(observer)
        download(listener(callback, false)).downloadFile(null, URL(URL(url), lines[segments[index]].trim()).toString()).observeFile(observer)
    }

    private fun listener(callback: DownloadCallback, progress: Boolean) = object : DownloadProgressListener {
        override fun onProgress(currentSize: Long, totalSize: Long, done: Boolean) {
            // Byte progress is reported only for single-file downloads; m3u8 progress comes from
            // finished segments.
            if (progress) callback.onProgressChanged(currentSize, totalSize)
        }

        // Network speed is passed on for both kinds of download.
        override fun onNetSpeed(speed: Long) = callback.onNetSpeedChanged(speed)
    }

    // Hands a reply's body to write. A write that fails is a failure, unless the transfer was cancelled (paused or deleted).
    private fun fileObserver(callback: DownloadCallback, write: (ResponseBody) -> Boolean) = object : CommonFileObserver() {
        // Kept so that a write stopped by a cancel can be told apart from a real failure.
        private var disposable: Disposable? = null

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            disposable = d
        }

        override fun onData(retResponseBody: ResponseBody?) {
            val written = try {
                // A null body, a write that returns false and an IOException all count as not
                // written.
                retResponseBody != null && write(retResponseBody)
            } catch (e: IOException) {
                false
            }
            // A failure is reported only when the subscription was not disposed, so pausing or
            // deleting a download raises no failure.
            if (!written && disposable?.isDisposed != true) callback.onDownloadFail("The download broke off")
        }

        // A request error passes its message on as a failure.
        override fun onError(status: String, msg: String) = callback.onDownloadFail(msg)

        // A cancel is passed to the callback as onCancel.
        override fun onCancel() = callback.onCancel()
    }

    /**
     * Like the other plain calls, the reply reaches the observer through observeData.
     */
    fun getSection(observer: Observer<ResponseBody>) = api().getSection().observeData(observer)

    fun getRecommendWebsite(observer: Observer<ResponseBody>) = api().getRecommendWebsite().observeData(observer)
}
