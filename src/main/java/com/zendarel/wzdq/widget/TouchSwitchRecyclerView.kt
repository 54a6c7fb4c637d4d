package com.zendarel.wzdq.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A RecyclerView whose touches can be switched off: the search history list takes none while its menu is shown.
 */
class TouchSwitchRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var mEnableTouch = true

    fun setEnableTouch(enable: Boolean) {
        mEnableTouch = enable
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (mEnableTouch) super.dispatchTouchEvent(ev) else true
    }
}
