package com.zendarel.wzdq.data

/** A novel or novel catalogue entry on the home page. */
data class HomeNovelData(val id: String, val title: String, val pic: String, val url: String)
