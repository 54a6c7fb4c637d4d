package com.zendarel.wzdq.data

import com.zendarel.wzdq.db.bean.WebsiteCategoryBean

/** The service's site categories, each with its sites. */
class WebsiteData(val lstCategory: List<WebsiteCategoryBean>)
