package com.zendarel.wzdq.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/** A ViewPager whose paging by swipe can be turned off (while a page is in edit mode). */
class ScrollableViewpager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var scrollAble = true

    fun setScrollAble(scrollAble: Boolean) {
        this.scrollAble = scrollAble
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollAble && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollAble && super.onTouchEvent(ev)
}
