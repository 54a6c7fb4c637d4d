/*
 * A WebView that acts as a nested-scrolling child, delegating the protocol to a
 * NestedScrollingChildHelper. On down it starts a vertical nested scroll. On each move it offers
 * the delta to the parent first, then works out how much its own scroll would take, clamped at 0,
 * and reports the rest. lastMotionY, mNestedYOffset and the two IntArrays carry state between
 * events. mNeedNestedScroll can switch off scroll and pre-scroll dispatch.
 */
package com.zendarel.wzdq.widget

import android.content.Context
import android.support.v4.view.MotionEventCompat
import android.support.v4.view.NestedScrollingChild
import android.support.v4.view.NestedScrollingChildHelper
import android.support.v4.view.ViewCompat
import android.view.MotionEvent
import android.webkit.WebView

class NestedWebView(context: Context?) : WebView(context), NestedScrollingChild {
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A copy, so the offsets applied for the nested parent leave the original event untouched.
        // Only ACTION_MOVE passes this copy to WebView; every branch recycles it.
        val webViewEvent = MotionEvent.obtain(event)
        val action = MotionEventCompat.getActionMasked(event)
        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts from zero accumulated offset.
            mNestedYOffset = 0f
        }
        val y = event.y.toInt()
        // y was read before this shift, so lastMotionY tracks raw positions. The event passed to
        // WebView on down, up and cancel carries the accumulated offset.
        event.offsetLocation(0f, mNestedYOffset)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastMotionY = y
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                webViewEvent.recycle()
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up: lastMotionY 500 and y 480 give 20.
                var deltaY = (lastMotionY - y)
                //告诉父view它的parent 打算消耗的距离以及剩下的距离
                if (dispatchNestedPreScroll(0, deltaY,
                                mScrollConsumed, mScrollOffset)) {
                    // If the parent took 8 of those 20, only 12 remain for this view.
                    deltaY -= mScrollConsumed[1]
                    webViewEvent.offsetLocation(0f, mScrollOffset[1].toFloat())
                    mNestedYOffset += mScrollOffset[1].toFloat()
                }
                val oldY = scrollY
                // Removing the view's own movement in the window keeps the next delta in the same
                // frame.
                lastMotionY = y - mScrollOffset[1]
                // The scroll position is only computed here, not applied. Because it is clamped at
                // 0, a delta of -15 from scrollY 0 gives dyConsumed 0 and dyUnconsumed -15 for the
                // parent.
                val newScrollY = Math.max(0, oldY + deltaY)
                // 计算overScroll 的距离
                val dyConsumed = newScrollY - oldY
                val dyUnconsumed = deltaY - dyConsumed
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollOffset)) {
                    lastMotionY -= mScrollOffset[1]
                    webViewEvent.offsetLocation(0f, mScrollOffset[1].toFloat())
                    mNestedYOffset += mScrollOffset[1].toFloat()
                }
                var returnVal = false
                // WebView sees the move only when the parent neither consumed anything nor shifted
                // the view; otherwise the move is reported as not handled.
                if (mScrollConsumed[1] == 0 && mScrollOffset[1] == 0) {
                    returnVal = super.onTouchEvent(webViewEvent)
                }
                webViewEvent.recycle()
                return returnVal
            }
            // A second finger going down also ends the nested scroll.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                stopNestedScroll()
                webViewEvent.recycle()
                return super.onTouchEvent(event)
            }

        }
        // Other actions, such as ACTION_POINTER_UP, are not passed to WebView and report false.
        webViewEvent.recycle()
        return false
    }

    /**
     * Gates only dispatchNestedScroll and dispatchNestedPreScroll; fling dispatch and start/stop
     * still reach the helper.
     */
    private var mNeedNestedScroll = true

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        mChildHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return mChildHelper.isNestedScrollingEnabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return mChildHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        mChildHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return mChildHelper.hasNestedScrollingParent()
    }


    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return if (mNeedNestedScroll) {
            mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, offsetInWindow)
        } else false
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return if (mNeedNestedScroll) {
            mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
        } else false
    }

    /**
     * Not gated by mNeedNestedScroll, and onTouchEvent never calls it.
     */
    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * Position of last motion event.
     */
    private var lastMotionY: Int = 0

    /**
     * View被滑动了的距离
     */
    private var mNestedYOffset = 0f
    /**
     * Used during scrolling to retrieve the new offset within the window.
     */
    private val mScrollOffset = IntArray(2)
    /**
     * Used during overscrolling to determine if and how much overscroll is consumed
     */
    private val mScrollConsumed = IntArray(2)
    /**
     * The helper starts with nested scrolling disabled, so setNestedScrollingEnabled(true) is
     * needed before startNestedScroll can find a parent.
     */
    private val mChildHelper: NestedScrollingChildHelper
    fun setNeedNestedScroll(needNestedScroll: Boolean) {
        mNeedNestedScroll = needNestedScroll
    }

    init {
        mChildHelper = NestedScrollingChildHelper(this)
    }
}
