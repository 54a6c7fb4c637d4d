/*
 * Shows downloads in two tabs: one fragment for in-progress files and one for finished files. An
 * Edit/Cancel button puts the current tab's fragment into edit mode. Its state is kept in the
 * button's tag ("edit" or "cancel"), and while editing, swiping and tab clicks are locked so the
 * mode stays on one page. dealEvent subscribes to download and net-speed events on RxBus and hands
 * them to the fragments on the main thread. onDestroy disposes both subscriptions and dismisses
 * the player.
 */
package com.zendarel.wzdq.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.adapter.base.CommonFragmentPagerAdapter
import com.zendarel.wzdq.db.bean.DownloadFileBean
import com.zendarel.wzdq.fragment.DownloadFragment
import com.zendarel.wzdq.net.download.DownloadFileBeanState
import com.zendarel.wzdq.rx.RxBus
import com.zendarel.wzdq.rx.event.DownloadEvent
import com.zendarel.wzdq.rx.event.NetSpeedEvent
import com.zendarel.wzdq.util.clickable
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.widget.ScrollableViewpager
import com.zendarel.wzdq.widget.player.PlayerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_file_manager.*
import java.util.ArrayList

class FileManagerActivity : BaseActivity() {

    /**
     * Kept so onDestroy can dispose the two RxBus subscriptions it started.
     */
    private var netDisposable: Disposable? = null
    private var downloadDisposable: Disposable? = null

    private val TAG = FileManagerActivity::class.java.simpleName

    private val fragmentList = ArrayList<Fragment>()
    private val titleList = ArrayList<String>()

    /**
     * Created once per activity instance and shared by the pager and the event handlers. The list
     * order makes the downloading fragment index 0 and the finished fragment index 1, which is
     * what every currentItem check depends on.
     */
    private val mDownloadingFragment = DownloadFragment.newInstance(false)
    private val mDownloadSuccessFragment = DownloadFragment.newInstance(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_manager)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        val edit = findViewById<TextView>(R.id.edit)
        edit.setOnClickListener {
            // The tag, not the visible text, decides which way the toggle goes. It must be set to
            // "edit" or "cancel" for a click to do anything.
            if (edit.tag == "edit") {
                changeToEditMode()
            } else if (edit.tag == "cancel") {
                quitEditMode()
            }
        }

        findViewById<ScrollableViewpager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only positions 0 and 1 exist. Each one re-checks whether the Edit button should show
            // for the newly visible fragment, and then edit mode is reset.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        viewPager.setCurrentItem(0)
                        checkEditable()
                    }
                    1 -> {
                        viewPager.setCurrentItem(1)
                        checkEditable()
                    }
                }
                quitEditMode()
            }

        })
        // A limit of 2 keeps both fragments alive, so event updates reach the tab that is not on
        // screen.
        viewPager.offscreenPageLimit = 2
        viewPager.pageMargin = dp2px(5f)

        fragmentList.add(mDownloadingFragment)
        fragmentList.add(mDownloadSuccessFragment)
        titleList.add(resources.getString(R.string.downloading))
        titleList.add(resources.getString(R.string.downloadSuccess))
        val mainPagerAdapter = CommonFragmentPagerAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.setAdapter(mainPagerAdapter)
        tabLayout.setupWithViewPager(viewPager)

        // Subscriptions start only after the fragments and pager are set up, because the handlers
        // use both.
        dealEvent()
    }

    private fun changeToEditMode() {
        // Only the fragment on the current page enters edit mode. The other one is left unchanged.
        if (viewPager.currentItem == 0) {
            mDownloadingFragment.setEditMode(true)
        } else if (viewPager.currentItem == 1) {
            mDownloadSuccessFragment.setEditMode(true)
        }

        val edit = findViewById<TextView>(R.id.edit)
        edit.tag = "cancel"
        edit.text = getString(R.string.cancel)

        // Locking paging and tabs stops a page change while one fragment is still in edit mode.
        viewPager.setScrollAble(false)
        tabLayout.clickable(false)
    }

    /**
     * Also called on every page change and when the last editable download finishes, so it has to
     * be harmless when no edit is in progress.
     */
    fun quitEditMode() {
        if (viewPager.currentItem == 0) {
            mDownloadingFragment.setEditMode(false)
        } else if (viewPager.currentItem == 1) {
            mDownloadSuccessFragment.setEditMode(false)
        }

        val edit = findViewById<TextView>(R.id.edit)
        edit.tag = "edit"
        edit.text = getString(R.string.edit)

        viewPager.setScrollAble(true)
        tabLayout.clickable(true)
    }

    /**
     * Hides the Edit button when the current fragment reports nothing it can edit, for example an
     * empty list.
     */
    fun checkEditable() {
        if (viewPager.currentItem == 0) {
            findViewById<TextView>(R.id.edit).visibility = if (mDownloadingFragment.canEditable()) View.VISIBLE else View.GONE
        } else if (viewPager.currentItem == 1) {
            findViewById<TextView>(R.id.edit).visibility = if (mDownloadSuccessFragment.canEditable()) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun dealEvent() {
        // Buffering on backpressure keeps every download event, so none are dropped before they
        // reach the main thread.
        downloadDisposable = RxBus.toFlowable(DownloadEvent::class.java)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<DownloadEvent> {
                    override fun accept(downloadEvent: DownloadEvent) {
                        val bean: DownloadFileBean? = downloadEvent.bean
                        bean?.let {
                            // Every event updates the downloading list, whatever the file's state.
                            mDownloadingFragment.notifyDataChanged(bean)
                            // The state is stored as an int, so it is compared with the enum's
                            // ordinal.
                            if (bean.state == DownloadFileBeanState.DOWNLOADSUCCESS.ordinal) {
                                mDownloadSuccessFragment.notifySuccessDataChanged()

                                // When a finished download leaves the downloading tab with nothing
                                // to edit, the page drops out of edit mode and the button resets.
                                if (viewPager.currentItem == 0 && !mDownloadingFragment.canEditable()) {
                                    mDownloadingFragment.setEditMode(false)
                                    quitEditMode()
                                }
                            }
                        }
                    }
                })

        // Speed updates only go to the downloading fragment, and only when the event names a file.
        netDisposable = RxBus.toFlowable(NetSpeedEvent::class.java)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<NetSpeedEvent> {
                    override fun accept(netSpeedEvent: NetSpeedEvent) {
                        val netSpeed = netSpeedEvent.netSpeed
                        val bean = netSpeedEvent.bean
                        if (bean != null) {
                            mDownloadingFragment.notifyNetSpeed(bean, netSpeed)
                        }
                    }
                })
    }

    override fun onBackPressed() {
        // Back closes an open player first, and leaves the screen only when no player is showing.
        if (PlayerManager.isShown()) {
            PlayerManager.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the screen goes to the background.
        PlayerManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerManager.dismiss()

        // Disposing stops RxBus from calling back into fragments of a destroyed activity.
        downloadDisposable?.let {
            if (!it.isDisposed()) {
                it.dispose()
            }
        }
        netDisposable?.let {
            if (!it.isDisposed()) {
                it.dispose()
            }
        }
    }

}
