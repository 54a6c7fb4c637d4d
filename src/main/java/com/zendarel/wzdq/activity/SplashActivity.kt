/*
 * Shows the splash screen, starts the config presenter's requests, uploads bookmarks and history
 * when sync is on and a user is stored, and reports any saved crash log. The screen closes itself
 * only once the storage permissions are held: granted permissions trigger a 2.5 s delayed finish
 * with RESULT_OK. Refusals loop through a reused dialog that either asks again or sends the user
 * to the app's settings page. onRequestPermissionsResult and onActivityResult tell these two paths
 * apart by reqFileAccess and reqToSetting, and both lead back to the same permission check.
 */
package com.zendarel.wzdq.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.zendarel.wzdq.R
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.data.CloudData
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao
import com.zendarel.wzdq.manager.ConfigManager
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.presenter.CloudSyncPresenter
import com.zendarel.wzdq.presenter.ConfigPresenter
import com.zendarel.wzdq.util.IdUtils
import com.zendarel.wzdq.util.checkPermissions
import com.zendarel.wzdq.util.getAppVersionName
import com.zendarel.wzdq.widget.CommonDialog
import net.telsario.greendao.extensions.dbQueryAll
import net.telsario.greendao.extensions.dbQueryBuilder
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 启动页
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Both external-storage permissions are checked and requested together, so refusing either one
     * keeps the screen open.
     */
    private var filePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private val startupInitializer = ConfigPresenter()
    private val dataUploader = CloudSyncPresenter()

    /**
     * Request codes matched in onRequestPermissionsResult (reqFileAccess) and onActivityResult
     * (reqToSetting).
     */
    private val reqFileAccess = 0x1001
    private val reqToSetting = 0x1002

    private var operateDialog: CommonDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        startupInitializer.initialize()

        // Passes the timestamp that SpManager stores for search recommendations.
        startupInitializer.getSearchRecommend(SpManager.getSearchRecommendTs())
        startupInitializer.getConfigParams()
        startupInitializer.getWebAdBlocker()
        uploadCloudData() //上传云数据
        checkAndRequestPermission(filePermissions)

        reportCrashLog()
    }

    private fun checkAndRequestPermission(permissions: Array<String>) {
        // When this check returns true the page closes after the delay; otherwise the dialog's
        // confirm button calls the two-argument overload with reqFileAccess, and
        // onRequestPermissionsResult handles that code.
        if (checkPermissions(permissions, reqFileAccess, false)) {
            finishAfterDelay()
        } else {
            showOptionDialog(resources.getString(R.string.needPermissionPrompt), resources.getString(R.string.nextStep),
                    false, object : CommonDialog.BtnClickCallback {
                        override fun onConfirmBtnClick(dialog: Dialog) {
                            this@SplashActivity.checkPermissions(permissions, reqFileAccess)
                            dialog.dismiss()
                        }
                        override fun onCancelBtnClick(dialog: Dialog) {}
                    })
        }
    }

    //延迟2.5s finish本页面
    private fun finishAfterDelay() {
        Handler().postDelayed({
            // A caller that started this screen for a result receives RESULT_OK with an empty
            // Intent.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }, 2500)
    }

    /**
     * With this empty override, finishAfterDelay is the only path in this class that closes the
     * screen.
     */
    override fun onBackPressed() { //不允许点击返回键
    }

    /**
     * 上传云数据
     */
    private fun uploadCloudData() {
        if (SpManager.isSyncBookmarkOn() || SpManager.isSyncHistoryOn()) { //已经打开任一开关
            SpManager.getUserData()?.let {user -> //保证已经登录
                val ts = System.currentTimeMillis() / 1000
                // The token joins uid, platform, ts and a fixed suffix with '&', and only its hash
                // is put in the URL.
                val token = "${user.uid}&${user.platform}&$ts&YOUR_TOKEN_SALT"
                val url = "${SpManager.getServiceUrl()}browser/datasynch/index.html?token=${IdUtils.hash(token, false)}" +
                        "&snsid=${user.uid}&pt=${user.platform}&ts=$ts&package=${WzdqApp.instance.packageName}" +
                        "&v=${WzdqApp.instance.getAppVersionName()}&qid=${ConfigManager.getChannel(WzdqApp.instance)}"
                // Throws NullPointerException if no DAO session is available.
                val dbSession = DaoSessionProvider.getDaoSession()!!
                val cloudData = CloudData(null, null, null)
                // All three lists are filled whichever of the two sync switches is on.
                cloudData.bklst = dbSession.bookmarkBeanDao.dbQueryAll()
                // Only the 100 most recent history entries by BrowseDate are included, newest
                // first.
                cloudData.hrlst = dbSession.webHistoryBeanDao.dbQueryBuilder().limit(100).orderDesc(WebHistoryBeanDao.Properties.BrowseDate)
                        .build().list()
                // Home bookmarks whose From equals 1 are left out.
                cloudData.mbklst = dbSession.homeBookmarkBeanDao.dbQueryBuilder().where(HomeBookmarkBeanDao.Properties.From
                        .notEq(1)).build().list()
                val json = Gson().toJson(cloudData)
                // The Gson output is wrapped as a UTF-8 JSON request body and handed to the
                // presenter with the prepared URL.
                val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                dataUploader.syncCloudData(url, requestBody)
            }
        }
    }

    private fun showOptionDialog(msgText: String, btnText: String, cancelable: Boolean = false,
                                 btnClickCallback: CommonDialog.BtnClickCallback) {
        // The dialog is built only on the first call, so cancelable and msgText from that call
        // stay fixed; later calls replace just the callback and the button text.
        if (operateDialog == null) {
            operateDialog = CommonDialog(this@SplashActivity, cancelable, msgText)
        }
        operateDialog!!.apply {
            show()
            setBtnClickCallback(btnClickCallback)
            setConfirmBtnText(btnText)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == reqFileAccess) {
            // An empty grantResults (the request was interrupted) counts as refused.
            if (grantResults.isNotEmpty() && grantResults.all { gr -> gr == PackageManager.PERMISSION_GRANTED }) {
                finishAfterDelay()
            } else {
                // True while at least one permission can still be asked for with a rationale; once
                // the user has blocked re-asking for both, it is false and the button leads to the
                // settings page instead.
                val showMoreAskDialog = permissions.any { per ->
                    ActivityCompat.shouldShowRequestPermissionRationale(this, per)
                }
                showOptionDialog(resources.getString(R.string.needPermissionPrompt),
                        if (showMoreAskDialog) {
                            resources.getString(R.string.nextStep)
                        } else {
                            resources.getString(R.string.toSetting)
                        },
                        false, object : CommonDialog.BtnClickCallback {
                    override fun onCancelBtnClick(dialog: Dialog) {}
                    override fun onConfirmBtnClick(dialog: Dialog) {
                        if (showMoreAskDialog) {
                            this@SplashActivity.checkPermissions(filePermissions, reqFileAccess)
                        } else {
                            // Opens this app's details page in system settings; onActivityResult
                            // handles the return through reqToSetting.
                            val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            settingIntent.data = Uri.fromParts("package", packageName, null)
                            startActivityForResult(settingIntent, reqToSetting)
                        }
                        dialog.dismiss()
                    }
                })
            }
        }
    }

    /**
     * 上报已保存的日志并清空
     */
    private fun reportCrashLog() {
        // After reporting, the stored log is overwritten so the same log is not sent again on the
        // next launch.
        SpManager.getCrashLog().let {
            if (it.isNotEmpty()) {
                MobclickAgent.reportError(this, it)
                SpManager.saveCrashLog("")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == reqToSetting) {
            // Rechecks the same two permissions whatever resultCode is, so the screen stays until
            // they are granted.
            checkAndRequestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }
}
