/*
 * Sends a request body to a URL and, on success, records the sync time, parses the reply into
 * CloudData and replaces the local bookmark, history and home bookmark tables with the cloud
 * lists. Each table is replaced only when its list is non-empty and its sync setting is on. The
 * view may be null; it hears of the start, then of success or failure.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.CloudData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.CloudSyncEvent
import net.telsario.greendao.extensions.dbDelete
import net.telsario.greendao.extensions.dbSave
import net.telsario.greendao.extensions.dbQueryBuilder
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Date

class CloudSyncPresenter(private val view: CloudSyncContract.View? = null) : CloudSyncContract.Presenter {
    override fun syncCloudData(url: String, data: RequestBody) {
        view?.syncCloudDataStart()
        ApiClient().post(url, data, object : CommonObserver() {
            override fun onSuccess(retString: String) {
                // The time is stored before parsing, so a reply that fails to parse still updates
                // the last sync time.
                val now = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
                SpManager.setLastSyncTime(now)
                try {
                    // A null parse result, such as from an empty body, is turned into
                    // JsonSyntaxException so it takes the same failure path as malformed JSON.
                    val cloudData = GsonProvider.gson.fromJson(retString, CloudData::class.java) ?: throw JsonSyntaxException("empty body")
                    val daoSession = DaoSessionProvider.getDaoSession()!!
                    val bookmarkList = cloudData.bklst
                    val historyList = cloudData.hrlst
                    val homeBookmarkList = cloudData.mbklst
                    // A null or empty cloud list leaves the local table untouched rather than
                    // clearing it; otherwise every row is deleted before the cloud rows are saved.
                    if (!bookmarkList.isNullOrEmpty() && SpManager.isSyncBookmarkOn()) {
                        daoSession.bookmarkBeanDao.deleteAll()
                        daoSession.bookmarkBeanDao.dbSave(bookmarkList)
                    }
                    if (!historyList.isNullOrEmpty() && SpManager.isSyncHistoryOn()) {
                        daoSession.webHistoryBeanDao.deleteAll()
                        daoSession.webHistoryBeanDao.dbSave(historyList)
                    }
                    if (!homeBookmarkList.isNullOrEmpty() && SpManager.isSyncHomeBookmarkOn()) {
                        // Replace the stored home bookmarks whose From is not 1 with the cloud list
                        val localList = daoSession.homeBookmarkBeanDao.dbQueryBuilder()
                                .where(HomeBookmarkBeanDao.Properties.From.notEq(1)).build().list()
                        // Rows with From equal to 1 are kept alongside the saved cloud list.
                        daoSession.homeBookmarkBeanDao.dbDelete(localList)

                        daoSession.homeBookmarkBeanDao.dbSave(homeBookmarkList)
                    }
                    // Posted only after all writes, so listeners read the new data.
                    RxBus.postEvent(CloudSyncEvent(null))
                    view?.syncCloudDataSuccess(cloudData.bklst, cloudData.hrlst)
                } catch (e: JsonSyntaxException) {
                    // "-404" marks a parse failure, apart from the server statuses passed on in
                    // onError.
                    view?.syncCloudDataFail("-404", "json exception")
                }
            }

            // Server or network failures pass their status and message on unchanged, and the sync
            // time is not updated.
            override fun onError(status: String, msg: String) {
                view?.syncCloudDataFail(status, msg)
            }
        })
    }

}
