package com.zendarel.wzdq.widget

/** What ShareDialog shares: a title and text, the link, and a thumbnail as a Base64 image (or none). */
data class ShareBean(val title: String, val content: String, val shareUrl: String, val thumb: String? = null)
