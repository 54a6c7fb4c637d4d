package com.zendarel.wzdq.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

/** The news lists' pull-to-refresh layout, whose nested scrolling with the page around it can be turned off. */
class NestedRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    fun setNeedNestedScroll(needNestedScroll: Boolean) {
        isNestedScrollingEnabled = needNestedScroll
    }
}
