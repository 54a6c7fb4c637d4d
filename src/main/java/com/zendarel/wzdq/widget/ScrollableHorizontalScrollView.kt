/*
 * mEnableScrolling starts false, so the row ignores scroll gestures until it is enabled. While
 * disabled, both overrides return false without calling the superclass: children still get
 * touches, and unconsumed ones go back to the parent.
 */
package com.zendarel.wzdq.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/** The tabs' row: a HorizontalScrollView that the user can scroll only while setEnableScrolling(true). */
class ScrollableHorizontalScrollView(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private var mEnableScrolling = false

    fun setEnableScrolling(enable: Boolean) {
        mEnableScrolling = enable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = mEnableScrolling && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = mEnableScrolling && super.onTouchEvent(ev)
}
