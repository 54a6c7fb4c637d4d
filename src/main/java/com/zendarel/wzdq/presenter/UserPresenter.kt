/*
 * Creates a user account through the API and reports start, then success or failure, to an
 * optional view; a null view makes every callback a no-op.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.UserData
import com.zendarel.wzdq.net.CommonObserver

class UserPresenter(private val mView: UserContract.View? = null) : UserContract.Presenter {

    override fun createUserAccount(snsId: String,  snsPlatform: String, nickName: String,  photo: String, email: String, mobile: String, sex:String ,age: String) {
        mView?.createUserAccountStart()
        ApiClient().createUserAccount(snsId,  snsPlatform, nickName,  photo, email, mobile, sex,age,object : CommonObserver() {
            override fun onSuccess(retString: String) {
                // The response text is ignored; the user data handed on is built only from the
                // arguments passed in.
                val data = UserData(snsId, photo, nickName, snsPlatform)
                mView?.createUserAccountSuccess(data)
            }

            override fun onError(status: String, msg: String) {
                mView?.createUserAccountFail(status, msg)
            }
        })
    }
}
