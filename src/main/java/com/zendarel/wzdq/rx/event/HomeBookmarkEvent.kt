package com.zendarel.wzdq.rx.event

import com.zendarel.wzdq.db.bean.HomeBookmarkBean

/** A page asked to add a site to the home bookmarks. */
class HomeBookmarkEvent(val bean: HomeBookmarkBean)
