package com.zendarel.wzdq.data

/** A tab's page, kept by SpManager so that tabs come back at the next start. */
data class WebData(var url: String?, var title: String?, var currentChecked: Boolean)
