package com.zendarel.wzdq.db

import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.db.dao.DaoMaster
import com.zendarel.wzdq.db.dao.DaoSession

/**
 * The app's one greenDAO session over its database, opened on first use.
 */
object DaoSessionProvider {

    private const val DB_NAME = "wzdqBrowser.db"

    private var app: WzdqApp? = null
    private var session: DaoSession? = null

    /**
     * The session belongs to the application it was opened with; another application object
     * (as each Robolectric test has) opens its own.
     */
    @Synchronized
    fun getDaoSession(): DaoSession? {
        if (session == null || app !== WzdqApp.instance) {
            app = WzdqApp.instance
            session = DaoMaster.newDevSession(WzdqApp.instance, DB_NAME)
        }
        return session
    }
}
