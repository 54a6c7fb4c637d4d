package com.zendarel.wzdq.rx.event

/** Open this URL in a new tab behind the current one. */
class OpenInBackgroundEvent(val url: String?)
