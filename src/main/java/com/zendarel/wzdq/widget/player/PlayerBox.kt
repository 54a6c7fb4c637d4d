package com.zendarel.wzdq.widget.player

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.zendarel.wzdq.util.dp2px
import net.telsario.videosdk.player.IjkPlayer

/**
 * The floating player window's content: the player, sized by the window state (full width and
 * 225 dp normally, the whole screen in full screen). In the normal state a vertical drag moves
 * the window, which stays on the screen when let go. The window itself is changed through the
 * callback.
 */
@SuppressLint("ViewConstructor")
class PlayerBox(activity: Activity) : FrameLayout(activity) {
    val player: IjkPlayer = IjkPlayer(activity)
    private var mCallback: PlayerWindowCallback? = null
    private var mWindowState = IjkPlayer.WINDOW_NORMAL
    private val mTouchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var mDownX = 0f
    private var mDownY = 0f
    private var mDownWindowY = 0
    private var mDragging = false

    init {
        addView(player, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPlayerWindowCallback(callback: PlayerWindowCallback) {
        mCallback = callback
    }

    fun setWindowState(windowState: Int) {
        mWindowState = windowState
        if (windowState == IjkPlayer.WINDOW_FULLSCREEN) {
            mCallback?.onSizeChanged(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            mCallback?.onSizeChangedWithAnim(ViewGroup.LayoutParams.MATCH_PARENT, context.dp2px(225F))
        }
        player.setWindowState(windowState)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (mWindowState != IjkPlayer.WINDOW_NORMAL) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.rawX
                mDownY = ev.rawY
                mDownWindowY = (layoutParams as WindowManager.LayoutParams).y
                mDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = Math.abs(ev.rawY - mDownY)
                mDragging = dy > mTouchSlop && dy > Math.abs(ev.rawX - mDownX)
            }
        }
        return mDragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!mDragging) return super.onTouchEvent(ev)
        val y = mDownWindowY + (ev.rawY - mDownY).toInt()
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> mCallback?.onMove(0, y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mDragging = false
                val maxY = Math.max(0, resources.displayMetrics.heightPixels - height)
                val params = layoutParams as WindowManager.LayoutParams
                mCallback?.onMoveWithAnim(-1, Math.min(Math.max(y, 0), maxY), params.width, params.height)
            }
        }
        return true
    }

    interface PlayerWindowCallback {
        fun onMove(x: Int, y: Int)
        fun onSizeChanged(width: Int, height: Int)
        /** Moves the window to toX, toY (a negative value leaves that axis) and sets its size. */
        fun onMoveWithAnim(toX: Int, toY: Int, width: Int, height: Int)
        fun onSizeChangedWithAnim(width: Int, height: Int)
    }
}
