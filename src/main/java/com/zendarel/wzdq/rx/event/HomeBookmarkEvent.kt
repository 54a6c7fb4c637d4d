package com.zendarel.wzdq.rx.event

import com.zendarel.wzdq.db.bean.HomeBookmarkBean

/** A site to add to the home bookmarks, offered by a page or by the service. */
class HomeBookmarkEvent(val bean: HomeBookmarkBean)
