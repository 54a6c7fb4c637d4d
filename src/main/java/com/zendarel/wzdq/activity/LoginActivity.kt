/*
 * Signs the user in through QQ or WeChat authorization and turns the result into an app account. A
 * button click shows the loading view and starts ShareManager.login for that platform. Failure or
 * cancel shows a toast and hides the loading view, while success passes the returned field map to
 * createUserByAuthData, which hands the values to the presenter. The presenter answers through the
 * UserContract.View callbacks, and only createUserAccountSuccess stores the user data in SpManager
 * and closes the screen.
 */
package com.zendarel.wzdq.activity

import android.os.Bundle
import android.view.View

import com.umeng.socialize.bean.SHARE_MEDIA
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.data.UserData
import com.zendarel.wzdq.util.toast
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.manager.ShareManager
import com.zendarel.wzdq.presenter.UserContract
import com.zendarel.wzdq.presenter.UserPresenter
import kotlinx.android.synthetic.main.activity_3dlogin.*

class LoginActivity : BaseActivity(), View.OnClickListener, UserContract.View {
    // Created with this activity as its view, so the presenter's results come back through the
    // createUserAccount callbacks below.
    private val presenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_3dlogin)
        backBtn.setOnClickListener(this)
        qq_login.setOnClickListener(this)
        weChat_login.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.backBtn -> finish()
            R.id.qq_login -> {
                loading.visibility = View.VISIBLE
                ShareManager.login(this, SHARE_MEDIA.QQ, object : ShareManager.ThirdPartyLoginListener {
                    override fun onFail(status: Int, message: String) {
                        toast(R.string.authFail)
                        loading.visibility = View.GONE
                    }

                    // The loading view stays visible here; it is hidden only when
                    // createUserAccountSuccess or createUserAccountFail is called.
                    override fun onSuccess(info: Map<String, String>) {
                        createUserByAuthData("QQ", info)
                    }

                    override fun onCancel() {
                        toast(R.string.authCancel)
                        loading.visibility = View.GONE
                    }
                })
            }
            R.id.weChat_login -> {
                loading.visibility = View.VISIBLE
                ShareManager.login(this, SHARE_MEDIA.WEIXIN, object : ShareManager.ThirdPartyLoginListener {
                    override fun onFail(status: Int, message: String) {
                        toast(R.string.authFail)
                        loading.visibility = View.GONE
                    }

                    override fun onSuccess(info: Map<String, String>) {
                        // The platform tag sent to the presenter is "WX" here and "QQ" for the
                        // other button.
                        createUserByAuthData("WX", info)
                    }

                    override fun onCancel() {
                        toast(R.string.authCancel)
                        loading.visibility = View.GONE
                    }
                })
            }
        }
    }

    // Missing keys become empty strings, so each text field reaches createUserAccount as a string
    // even when the platform did not return it. Gender and age are turned into text by string
    // concatenation.
    fun createUserByAuthData(platform: String, info: Map<String, String>) {
        val uid = if (info.containsKey("uid")) info["uid"] else ""
        val name = if (info.containsKey("name")) info["name"] else ""
        val iconUrl = if (info.containsKey("iconurl")) info["iconurl"] else ""
        val email = if (info.containsKey("email")) info["email"] else ""
        val mobile = if (info.containsKey("mobile")) info["mobile"] else ""
        // Gender is 1 only when the key is present and its value equals that exact string; any
        // other value or a missing key gives 0.
        val gender = (if (info.containsKey("gender") && info["gender"].equals("男")) 1 else 0)
        // An age that is empty or not a number counts as 0, as a missing one does.
        val age = if (info.containsKey("age")) info["age"]!!.toIntOrNull() ?: 0 else 0
        presenter.createUserAccount(uid!!, platform, name!!, iconUrl!!, email!!, mobile!!, "" + gender, "" + age)
    }

    override fun createUserAccountStart() {
        loading.visibility = View.VISIBLE
    }

    override fun createUserAccountSuccess(userData: UserData) {
        loading.visibility = View.GONE
        SpManager.setUserData(userData)
        finish()
    }

    // Only hides the loading view, and the screen stays open so the user can try another login.
    override fun createUserAccountFail(status: String, msg: String) {
        loading.visibility = View.GONE
    }
}
