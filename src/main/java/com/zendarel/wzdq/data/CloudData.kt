package com.zendarel.wzdq.data

import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.db.bean.HomeBookmarkBean
import com.zendarel.wzdq.db.bean.WebHistoryBean

/** Bookmarks, home bookmarks and history as cloud sync sends and receives them. */
class CloudData(var bklst: List<BookmarkBean>?, var mbklst: List<HomeBookmarkBean>?, var hrlst: List<WebHistoryBean>?)
