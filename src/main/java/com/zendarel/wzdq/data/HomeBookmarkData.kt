package com.zendarel.wzdq.data

/** A home bookmark that the service offers. */
class HomeBookmarkData
