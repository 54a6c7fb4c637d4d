/*
 * Shows the stored user's avatar as a circle and their nickname, opens CloudSyncCheckActivity from
 * the sync box, and logs out through a confirm dialog. Confirming removes the QQ and WeChat
 * authorizations through UMShareAPI, clears the stored user and closes the page. The toolbar's
 * home item also closes it.
 */
package com.zendarel.wzdq.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.util.loadImage
import com.zendarel.wzdq.widget.CommonDialog
import kotlinx.android.synthetic.main.activity_user_info.*

/**
 * 用户信息页面
 */
class UserInfoActivity : BaseActivity() {

    private var exitDialog: CommonDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        setSupportActionBar(toolbar)

        // With no stored user, the header and nickname keep their layout defaults.
        SpManager.getUserData()?.let {
            headerIcon.loadImage(it.iconUrl, showCircle = true)
            nickName.text = it.nickName
        }

        cloudSyncBox.setOnClickListener {
            val intent = Intent(this@UserInfoActivity, CloudSyncCheckActivity::class.java)
            startActivity(intent)
        }

        exitAccount.setOnClickListener {
            // The dialog is built once; each later click only resets its callback and button text.
            if (exitDialog == null) { //显示弹框
                exitDialog = CommonDialog(this@UserInfoActivity, cancelAble = true, msgStr = resources.getString(R.string.exitLoginPrompt))
            }
            exitDialog!!.apply {
                setBtnClickCallback(object : CommonDialog.BtnClickCallback {
                    override fun onConfirmBtnClick(dialog: Dialog) {
                        // No listener is passed, so neither removal's outcome is observed; the
                        // user data is cleared regardless.
                        UMShareAPI.get(this@UserInfoActivity).deleteOauth(this@UserInfoActivity, SHARE_MEDIA.QQ, null)
                        UMShareAPI.get(this@UserInfoActivity).deleteOauth(this@UserInfoActivity, SHARE_MEDIA.WEIXIN, null)
                        // SplashActivity skips its cloud upload whenever getUserData returns null.
                        SpManager.setUserData(null)
                        dialog.dismiss()
                        finish()
                    }
                    override fun onCancelBtnClick(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
                show()
                setConfirmBtnText(resources.getString(R.string.exitLogin))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item throws here; any other id falls through to the superclass call.
        when (item!!.itemId) {
            android.R.id.home -> this.finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
