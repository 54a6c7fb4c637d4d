/*
 * Runs file downloads as an Android service, driven by intents carrying url, name, thumbnail and
 * action extras. onStartCommand dispatches the request. A download loads or creates a
 * DownloadFileBean record by url, then either starts a transfer through ApiClient or stores the
 * record as waiting. Plain files resume from the bytes already on disk, while urls containing
 * "m3u8" use a separate ApiClient call. Pause and delete cancel the CommonFileObserver kept in
 * downloadTasks. Callbacks persist each state change to the database, post DownloadEvent and
 * NetSpeedEvent on RxBus, and call checkWaitingTask to start the next waiting record.
 */
package com.zendarel.wzdq.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.zendarel.wzdq.R
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.DownloadFileBean
import com.zendarel.wzdq.db.dao.DownloadFileBeanDao
import com.zendarel.wzdq.manager.FileManager
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonFileObserver
import com.zendarel.wzdq.net.download.DownloadCallback
import com.zendarel.wzdq.net.download.DownloadFileBeanState
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.DownloadEvent
import com.zendarel.wzdq.rx.event.NetSpeedEvent
import com.zendarel.wzdq.rx.event.NotifyEvent
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.deleteAll
import com.zendarel.wzdq.util.extensionFromFilePath
import com.zendarel.wzdq.util.fileNameWithoutExtension
import com.zendarel.wzdq.util.getUrlFileName
import com.zendarel.wzdq.util.installApk
import com.zendarel.wzdq.util.isApkFile
import com.zendarel.wzdq.util.toast
import net.telsario.greendao.extensions.dbQueryBuilder
import java.io.File
import java.io.RandomAccessFile

class DownloadService : Service() {
    private val tag = DownloadService::class.java.simpleName
    private val notificationBuilder = NotificationCompat.Builder(WzdqApp.instance)
    private val remoteView = RemoteViews(WzdqApp.instance.packageName, R.layout.view_notification_download)
    /**
     * Maps each url to the observer of its running transfer. Entries are added in onDownloadStart
     * and replaced by onUpdateObserver for m3u8. They are removed on success, failure or cancel,
     * so the map's size is the count of active transfers checked against maxTaskNum.
     */
    private val downloadTasks = HashMap<String, CommonFileObserver>()
    /**
     * Compared with downloadTasks.size in download(); once reached, new requests are stored as
     * WAITTODOWNLOAD instead of starting.
     */
    private val maxTaskNum = 3

    companion object {
        val ACTION_NONE = -101
        val ACTION_DOWNLOAD = 101
        val ACTION_PAUSEDOWNLOAD = 102
        val ACTION_DELETE = 103
    }

    // Binding is not supported
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Reads the url, name and thumbnail extras and dispatches on the "action" extra, which
     * defaults to ACTION_DOWNLOAD when absent; other action values do nothing. Pause and delete
     * require a "url" extra, since the !! throws on null.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var url: String? = ""
        var name: String? = ""
        var thumbnail: String? = ""
        intent?.extras?.also {
            url = it.getString("url")
            name = it.getString("name")
            thumbnail = it.getString("thumbnail")
            val action = it.getInt("action", ACTION_DOWNLOAD)
            if (action == ACTION_DOWNLOAD) {
                download(url, name, thumbnail)
            } else if (action == ACTION_PAUSEDOWNLOAD) {
                // Only the running observer is cancelled here, and a url with no entry does
                // nothing; any change to the record's state is left to the callback's onCancel.
                val commonFileObserver = downloadTasks[url!!]
                commonFileObserver?.cancelObserve()
            } else if (action == ACTION_DELETE) {
                val commonFileObserver = downloadTasks[url!!]
                // The running transfer, if any, is cancelled first; then the record row and the
                // downloaded file are deleted.
                commonFileObserver?.cancelObserve()
                val daoSession = DaoSessionProvider.getDaoSession()!!
                val downloadFileBean = findDownloadFileBeanByUrl(url!!)
                if (downloadFileBean != null) {
                    daoSession.downloadFileBeanDao.delete(downloadFileBean)
                    File(downloadFileBean.localPath).delete()
                    // A local path containing "m3u8" is paired with a directory in
                    // FileManager.mWzdqFileDir named after the file without its extension. For
                    // example, abc.m3u8 pairs with abc, which is removed with its contents if it
                    // exists.
                    if (downloadFileBean.localPath.contains("m3u8")) {
                        val segmentDirPath = FileManager.mWzdqFileDir + downloadFileBean.localPath.fileNameWithoutExtension()
                        val segmentDir = File(segmentDirPath)
                        if (segmentDir.exists()) {
                            segmentDir.deleteAll()
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Starts or queues one transfer. lastSpeedTime and speedBytes are locals captured by the
     * callback object, so each call keeps its own speed window.
     */
    private fun download(url: String?, name: String?, thumbnail: String?) {
        var lastSpeedTime = 0L
        var speedBytes = 0L
        if (url == null) {
            return
        }
        // A newly created record comes back as WAITTODOWNLOAD.
        val downloadFileBean = generateDownloadFileBean(url, name, thumbnail)
        // Rejects a repeat request with a toast when the url has already finished, or is
        // DOWNLOADING and still has an observer in downloadTasks. A DOWNLOADING record with no map
        // entry falls through and is started again.
        if ((downloadFileBean.state == DownloadFileBeanState.DOWNLOADING.ordinal && downloadTasks.containsKey(url)) || (downloadFileBean.state == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal)) {
            // Posted to the main looper so the toast is shown on the UI thread, whichever thread
            // called download.
            Handler(mainLooper).post {
                this@DownloadService.toast(R.string.alreadyAddToDownload)
            }
            return
        }

        RxBus.postEvent(NotifyEvent())
        // Keeps at most maxTaskNum transfers running by cancelling the first key of the HashMap.
        // That order is not the order the tasks were added. The cancelled task's onCancel marks it
        // PAUSEDOWNLOAD and frees the slot, and its checkWaitingTask starts this record, waiting now.
        if (downloadTasks.size >= maxTaskNum) {
            downloadFileBean.state = DownloadFileBeanState.WAITTODOWNLOAD.ordinal
            DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
            val commonFileObserver = downloadTasks[downloadTasks.keys.first()]
            commonFileObserver?.cancelObserve()
            return
        }

        // Resume offset: the length of any file already at localPath, or 0 for a fresh download.
        // It is passed to ApiClient and added back to reported progress.
        var downloadedLength = 0L
        val localPath = downloadFileBean.localPath
        if (!url.contains("m3u8")) {
            //普通下载
            //判断本地文件是否存在
            val downloadedFile = File(localPath)
            if (downloadedFile.exists()) {
                var raf = RandomAccessFile(downloadedFile, "rw")
                downloadedLength = raf.length()
                raf.close()
            }
            val apiClient = ApiClient()
            apiClient.download(downloadedLength, url, localPath, object : DownloadCallback {
                override fun onDownloadStart(observer: CommonFileObserver) {
                    downloadFileBean.state = DownloadFileBeanState.DOWNLOADING.ordinal
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    // Registering the observer under the url lets pause and delete intents reach
                    // it and makes duplicate requests hit the early return.
                    downloadTasks.put(url, observer)

                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    Handler(mainLooper).post {
                        // A zero offset means a new task, otherwise a resumed one, which picks the
                        // toast text.
                        this@DownloadService.toast(if (downloadedLength == 0L) R.string.addToDownloadTaskSuccess else R.string.startDownload)
                    }

                }

                override fun onProgressChanged(progress: Long, total: Long) {
                    // Adds the resume offset back in. For example, with 400 bytes on disk and a
                    // callback of progress 100, total 600, this gives 500 of 1000, which is 50%.
                    // currentSize only moves forward, so a callback reporting less than the stored
                    // size posts no event.
                    if (downloadFileBean.currentSize <= downloadedLength + progress) {
                        downloadFileBean.currentSize = downloadedLength + progress
                        downloadFileBean.totalSize = downloadedLength + total
                        RxBus.postEvent(DownloadEvent(downloadFileBean))
                    }
                }

                override fun onNetSpeedChanged(speed: Long) {
                    val currentTime = System.currentTimeMillis()
                    // Sums speed samples for about 3 seconds, then posts the average in KB/s:
                    // 3,145,728 bytes gathered gives 3,145,728 / 3 / 1024 = 1024. The sample that
                    // triggers a post is not added, and since lastSpeedTime starts at 0, the first
                    // callback posts 0.
                    if (currentTime - lastSpeedTime > 3000) {
                        RxBus.postEvent(NetSpeedEvent(downloadFileBean, speedBytes / 3 / 1024))
                        speedBytes = 0
                        lastSpeedTime = currentTime
                    } else {
                        speedBytes += speed
                    }
                }

                override fun onDownloadSuccess(file: File) {
                    // Success is recorded and the slot freed before checkWaitingTask runs, so the
                    // next waiting record sees a free place; an APK is then handed to installApk.
                    downloadFileBean.state = DownloadFileBeanState.DOWNLOADSUCCESS.ordinal
                    downloadTasks.remove(url)
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    // Each finished, failed or cancelled transfer hands its slot to the next waiting
                    // record.
                    checkWaitingTask()
                    if (file.isApkFile()) {
                        file.installApk(this@DownloadService)
                    }
                }

                override fun onUpdateObserver(fileObserver: CommonFileObserver) {
                }

                override fun onDownloadFail(msg: String) {
                    // A record already marked PAUSEDOWNLOAD stays paused: the method returns
                    // before changing state, the map or the waiting queue.
                    if (downloadFileBean.state == DownloadFileBeanState.PAUSEDOWNLOAD.ordinal) {
                        return
                    }
                    downloadFileBean.state = DownloadFileBeanState.DOWNLOADFAIL.ordinal
                    downloadTasks.remove(url)
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    checkWaitingTask()
                }

                override fun onCancel() {
                    // The entry is removed and PAUSEDOWNLOAD persisted before checkWaitingTask for
                    // two reasons. The map is then below the limit when the next download runs,
                    // and the cancelled record is no longer WAITTODOWNLOAD, so the query cannot
                    // pick it.
                    downloadTasks.remove(url)
                    downloadFileBean.state = DownloadFileBeanState.PAUSEDOWNLOAD.ordinal
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    checkWaitingTask()
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    //cancel success 取消下载
                }
            })

        } else {
            //m3u8格式下载
            val playlistFile = File(localPath)
            val apiClient = ApiClient()
            // This branch passes no byte offset; progress and total come straight from the
            // callback.
            apiClient.download(url, localPath, object : DownloadCallback {
                override fun onDownloadStart(observer: CommonFileObserver) {
                    downloadFileBean.state = DownloadFileBeanState.DOWNLOADING.ordinal
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    downloadTasks.put(url, observer)
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    Handler(mainLooper).post {
                        this@DownloadService.toast(if (!playlistFile.exists()) R.string.addToDownloadTaskSuccess else R.string.startDownload)
                    }
                }

                override fun onProgressChanged(progress: Long, total: Long) {
                    // Unlike the plain branch, values are stored as reported, with no offset added
                    // and no forward-only check.
                    downloadFileBean.currentSize = progress
                    downloadFileBean.totalSize = total
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                }

                override fun onNetSpeedChanged(speed: Long) {
                    val currentTime = System.currentTimeMillis()
                    // Same averaging as the plain branch but over 2 seconds: 2,097,152 bytes gives
                    // 2,097,152 / 2 / 1024 = 1024 KB/s.
                    if (currentTime - lastSpeedTime > 2000) {
                        RxBus.postEvent(NetSpeedEvent(downloadFileBean, speedBytes / 2 / 1024))
                        speedBytes = 0
                        lastSpeedTime = currentTime
                    } else {
                        speedBytes += speed
                    }
                }

                override fun onDownloadSuccess(file: File) {
                    downloadFileBean.state = DownloadFileBeanState.DOWNLOADSUCCESS.ordinal
                    downloadTasks.remove(url)
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    checkWaitingTask()
                    if (file.isApkFile()) {
                        file.installApk(this@DownloadService)
                    }
                }

                override fun onUpdateObserver(fileObserver: CommonFileObserver) {
                    // Replaces the stored observer when the transfer switches to a new one, so a
                    // later pause or delete cancels the one currently running.
                    downloadTasks.put(url, fileObserver)
                }

                override fun onDownloadFail(msg: String) {
                    if (downloadFileBean.state == DownloadFileBeanState.PAUSEDOWNLOAD.ordinal) {
                        return
                    }
                    downloadFileBean.state = DownloadFileBeanState.DOWNLOADFAIL.ordinal
                    downloadTasks.remove(url)
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    checkWaitingTask()
                }

                override fun onCancel() {
                    downloadTasks.remove(url)
                    downloadFileBean.state = DownloadFileBeanState.PAUSEDOWNLOAD.ordinal
                    DaoSessionProvider.getDaoSession()!!.downloadFileBeanDao.insertOrReplace(downloadFileBean)
                    checkWaitingTask()
                    RxBus.postEvent(DownloadEvent(downloadFileBean))
                }
            })
        }
    }

    /**
     * Starts the first WAITTODOWNLOAD record the query returns, and the query has no ordering
     * clause. It is called from every finished, failed or cancelled callback, so waiting records
     * start one per freed slot; with none waiting it does nothing.
     */
    private fun checkWaitingTask() {
        val daoSession = DaoSessionProvider.getDaoSession()!!
        val downloadFileBeans = daoSession.downloadFileBeanDao
                .dbQueryBuilder().where(DownloadFileBeanDao.Properties.State.eq(DownloadFileBeanState.WAITTODOWNLOAD.ordinal))
                .list()
        if (downloadFileBeans.isNotEmpty()) {
            val downloadFileBean = downloadFileBeans[0]
            download(downloadFileBean.url, downloadFileBean.downloadName, downloadFileBean.thumbnail)
        }
    }

    /**查找该url的下载记录，没有时新建一条等待下载的记录**/
    private fun generateDownloadFileBean(url: String, name: String?, thumbnail: String?): DownloadFileBean {
        // A missing name falls back to the file name taken from the url.
        var downloadName = name
        if (downloadName == null) {
            downloadName = url.getUrlFileName()
        }
        // An existing record is returned unchanged; the name and thumbnail arguments only apply to
        // new records.
        var downloadFileBean = findDownloadFileBeanByUrl(url)
        if (downloadFileBean == null) {
            SpManager.setDownloadNotifyShow(true)
            val daoSession = DaoSessionProvider.getDaoSession()!!
            // The key hashes the current time plus the url's file name, so two records for the
            // same url get different local paths. The extension comes from the url's file name,
            // keeping for example .m3u8 or .apk, which the delete and install checks look at.
            val fileKey = IdUtils.hash(System.currentTimeMillis().toString() + url.getUrlFileName(), true)
            val localPath = "${FileManager.mWzdqFileDir}$fileKey.${url.getUrlFileName().extensionFromFilePath()}"
            val newBean = DownloadFileBean().apply {
                this.url = url
                this.thumbnail = thumbnail
                this.downloadName = downloadName
                this.localPath = localPath
                state = DownloadFileBeanState.WAITTODOWNLOAD.ordinal
                // Epoch time, so records order by creation across runs too.
                createDateTimeStamp = System.currentTimeMillis()
            }
            daoSession.downloadFileBeanDao.insert(newBean)
            // Re-queried by url after the insert so the returned bean is the stored one; the !!
            // throws if the query finds nothing.
            downloadFileBean = findDownloadFileBeanByUrl(url)
        }
        return downloadFileBean!!
    }

    /**
     * Returns the first record whose url matches exactly, or null when none does; if several
     * match, the rest are ignored.
     */
    private fun findDownloadFileBeanByUrl(url: String): DownloadFileBean? {
        val daoSession = DaoSessionProvider.getDaoSession()!!
        val downloadFileBeans = daoSession.downloadFileBeanDao
                .dbQueryBuilder().where(DownloadFileBeanDao.Properties.Url.eq(url))
                .list()
        if (downloadFileBeans.isNotEmpty()) {
            return downloadFileBeans[0]
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
