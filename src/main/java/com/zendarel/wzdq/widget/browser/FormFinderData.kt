package com.zendarel.wzdq.widget.browser

/** A login that formfinder.js found filled in on a page, as it hands it to formFinder.onFind. */
data class FormFinderData(val host: String? = null, val account: String? = null, val pwd: String? = null)
