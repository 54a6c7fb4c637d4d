/*
 * thumbIndex holds the chosen level, and setThumbIndex is the one path that changes it, for
 * callers and touches alike; only there does the view redraw and notify. tickX places the ticks,
 * spreading them over the width less the padding and one thumb radius at each end, so the thumb
 * circle stays inside the view.
 */
package com.zendarel.wzdq.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.zendarel.wzdq.R
import com.zendarel.wzdq.util.dp2px

/**
 * A slider of five levels (0..4): a line with a tick per level and a thumb on the chosen one. A tap or a drag moves
 * the thumb to the nearest tick; each change of level goes to the [OnSliderBarChangeListener].
 */
class FontSliderBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val levels = 5
    /**
     * Starts at 0, so calling setThumbIndex(0) on a new view neither redraws nor notifies.
     */
    private var thumbIndex = 0
    private var listener: OnSliderBarChangeListener? = null
    private val radius = context.dp2px(10f).toFloat()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.textColor)
        strokeWidth = context.dp2px(2f).toFloat()
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.mainColor) }

    interface OnSliderBarChangeListener {
        fun onIndexChanged(rangeBar: FontSliderBar, thumbIndex: Int)
    }

    fun setOnSliderBarChangeListener(listener: OnSliderBarChangeListener) {
        this.listener = listener
    }

    fun setThumbIndex(index: Int) {
        val level = index.coerceIn(0, levels - 1)
        // Returning on an unchanged level means a drag within one tick notifies only once.
        if (level == thumbIndex) return
        thumbIndex = level
        invalidate()
        listener?.onIndexChanged(this, level)
    }

    /**
     * Example: width 500, no padding, radius 30 gives a span of 440, so index 2 sits at 30 + 440 *
     * 2 / 4 = 250.
     */
    private fun tickX(index: Int) = paddingLeft + radius + (width - paddingLeft - paddingRight - 2 * radius) * index / (levels - 1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height asks for four radii plus padding; the width takes what the parent allows.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize((4 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(tickX(0), y, tickX(levels - 1), y, linePaint)
        for (i in 0 until levels) canvas.drawLine(tickX(i), y - radius / 2, tickX(i), y + radius / 2, linePaint)
        canvas.drawCircle(tickX(thumbIndex), y, radius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Stops the parent from taking over the gesture during down and move, and releases
                // it on up.
                parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                val step = (tickX(levels - 1) - tickX(0)) / (levels - 1)
                // Example: step 110, tickX(0) 30, touch at x 200 gives 170 / 110 = 1.55, which
                // rounds to level 2; touches past either end are clamped by setThumbIndex.
                setThumbIndex(Math.round((event.x - tickX(0)) / step))
            }
        }
        // Claiming every event while enabled keeps the move and up events coming to this view.
        return true
    }
}
