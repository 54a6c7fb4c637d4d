package com.zendarel.wzdq.data

/** A page's video as video.js hands it to kingWeb.toPlay: its src, its <source> srcs and the page title. */
data class WebVideoData(val videoSrc: String? = null, val source: List<String> = listOf(), val title: String? = null)
