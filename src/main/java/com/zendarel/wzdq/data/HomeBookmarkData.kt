package com.zendarel.wzdq.data

/** A home bookmark that the service offers: its id, name (sn), URL (sl) and logo (ln), as a page offers one. */
class HomeBookmarkData(val id: String, val sn: String, val sl: String, val ln: String?)
