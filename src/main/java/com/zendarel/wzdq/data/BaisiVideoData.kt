package com.zendarel.wzdq.data

/** The home page's videos. */
class BaisiVideoData
