package com.zendarel.wzdq.data

/** A crash report, kept as JSON until the next start sends it. */
data class BugData(val pkg: String, val versionName: String, val os: String, val model: String, val log: String)
