package com.zendarel.wzdq.data

/** The service's site categories. */
class WebsiteData
