package com.zendarel.wzdq.widget

/** One target of the share board: its icon and name. */
data class ShareBoardBean(val drawableResId: Int, val text: String)
