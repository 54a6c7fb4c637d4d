package com.zendarel.wzdq.widget

import android.content.Context
import android.widget.Scroller

/** A ViewPager scroller whose every scroll takes the set duration (ViewPager.scrollSlowly). */
class SlowlyScroller(context: Context) : Scroller(context) {
    private var mDuration = 1500

    fun setDuration(duration: Int) {
        mDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}
