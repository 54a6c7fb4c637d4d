package com.zendarel.wzdq.data

/** The signed-in user, kept as JSON by SpManager. */
data class UserData(val uid: String, val iconUrl: String, val nickName: String, val platform: String)
