package com.zendarel.wzdq.data

/** The home page's live channels: each one's name and page. */
class LiveServerData(val list: List<Channel>) {
    class Channel(val name: String, val url: String)
}
