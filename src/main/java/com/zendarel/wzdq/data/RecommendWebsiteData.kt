package com.zendarel.wzdq.data

import com.zendarel.wzdq.db.bean.WebsiteBean

/** The service's recommended sites. */
class RecommendWebsiteData(val lstWebSite: List<WebsiteBean>)
