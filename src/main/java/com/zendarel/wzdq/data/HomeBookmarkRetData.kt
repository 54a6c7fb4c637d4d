package com.zendarel.wzdq.data

/** The service's reply with its home bookmarks. */
class HomeBookmarkRetData(val csl: List<HomeBookmarkData>)
