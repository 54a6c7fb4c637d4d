package com.zendarel.wzdq.widget

import android.content.Context
import android.widget.OverScroller

/** A NestedScrollView scroller whose every scroll takes the set duration (NestedScrollView.scrollSlowly). */
class SpeedChangeableScroller(context: Context) : OverScroller(context) {
    private var mDuration = 1000

    fun setDuration(duration: Int) {
        mDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}
