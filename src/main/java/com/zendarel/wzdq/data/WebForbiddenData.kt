package com.zendarel.wzdq.data

/** A forbidden site: its id, URL and the time of its last change. */
data class WebForbiddenData(val id: Long, val url: String, val timestamp: Long)
