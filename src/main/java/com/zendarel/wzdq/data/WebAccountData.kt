package com.zendarel.wzdq.data

/** A site login saved for a host. */
data class WebAccountData(val account: String, val pwd: String)
