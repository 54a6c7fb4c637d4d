package com.zendarel.wzdq.data

/** The home page's videos: a page of the list, and how many the service has (rowNum). */
class BaisiVideoData(val rowNum: Long, val list: List<Video>) {
    class Video(val id: Long, val title: String, val url: String)
}
