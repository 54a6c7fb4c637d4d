/*
 * Declares account creation from a social-login profile and the view callbacks it drives: start,
 * success with user data, or failure with status and message.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.data.UserData

class UserContract {
    interface Presenter {
        fun createUserAccount(snsId: String,  snsPlatform: String, nickName: String,  photo: String, email: String, mobile: String, sex:String ,age: String)
    }

    interface View {

        fun createUserAccountSuccess(userData : UserData)
        fun createUserAccountFail(status: String, msg: String)
        fun createUserAccountStart()
    }
}
