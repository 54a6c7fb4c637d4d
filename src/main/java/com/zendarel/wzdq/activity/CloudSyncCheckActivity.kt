/*
 * Shows the three cloud-sync switches with their stored values and writes each change back to
 * SpManager at once, with no save step.
 */
package com.zendarel.wzdq.activity

import android.os.Bundle
import android.view.MenuItem
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.manager.SpManager
import kotlinx.android.synthetic.main.activity_cloud_sync_check.*

/** What cloud sync carries: bookmarks, home bookmarks and history, each switched on or off. */
class CloudSyncCheckActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_sync_check)
        setSupportActionBar(toolbar)

        syncBookmarkSwitch.isChecked = SpManager.isSyncBookmarkOn()
        syncHomeBookmarkSwitch.isChecked = SpManager.isSyncHomeBookmarkOn()
        syncHistorySwitch.isChecked = SpManager.isSyncHistoryOn()
        // The listeners are attached after the stored values are loaded, so setting isChecked
        // above writes nothing back.
        syncBookmarkSwitch.setOnCheckedChangeListener { _, on -> SpManager.setSyncBookmark(on) }
        syncHomeBookmarkSwitch.setOnCheckedChangeListener { _, on -> SpManager.setSyncHomeBookmark(on) }
        syncHistorySwitch.setOnCheckedChangeListener { _, on -> SpManager.setSyncHistoryOn(on) }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The action bar's up button closes the screen; item!! throws if a null item is passed.
        if (item!!.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
