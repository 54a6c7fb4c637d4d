package com.zendarel.wzdq.widget.browser

/** A site that a page offers for the home grid (messageHandlers.AddSiteMessageHandler): id, url, name, logo. */
data class WebHomeBookmarkData(val id: String? = null, val sl: String = "", val sn: String? = null, val ln: String? = null)
