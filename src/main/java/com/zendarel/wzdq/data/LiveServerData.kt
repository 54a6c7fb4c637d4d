package com.zendarel.wzdq.data

/** The home page's live channels. */
class LiveServerData
