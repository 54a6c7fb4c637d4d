/*
 * getItemOffsets reserves a band's height above each row that starts a named group, and onDrawOver
 * paints the bands over the rows. The first visible child gets the pinned band, and later children
 * that start a group get a band in their reserved space. The callback is asked about adapter
 * positions and their neighbours (position - 1 and position + 1), so it must answer for any
 * position in range.
 */
package com.zendarel.wzdq.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.sp2px

/**
 * Group headers for a list: a band with the group's name above the first row of each group, and the
 * group of the top row pinned at the top, pushed up by the next group's band. Rows of one group share
 * the name that [DecorationCallback.getGroupId] gives; a null name draws no band.
 */
class StickyHeaderDecoration(context: Context, private val callback: DecorationCallback) : RecyclerView.ItemDecoration() {
    private val headerHeight = context.dp2px(30f)
    private val textLeft = context.dp2px(15f).toFloat()
    private val backgroundPaint = Paint().apply { color = Color.parseColor("#f2f2f2") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = context.sp2px(13f).toFloat()
    }

    interface DecorationCallback {
        fun getGroupId(position: Int): String?
    }

    /**
     * Position 0 always starts a group; otherwise a group starts where the name differs from the
     * previous row's.
     */
    private fun isFirstInGroup(position: Int): Boolean =
            position == 0 || callback.getGroupId(position) != callback.getGroupId(position - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has NO_POSITION and gets no space.
        if (position != RecyclerView.NO_POSITION && callback.getGroupId(position) != null && isFirstInGroup(position)) {
            outRect.top = headerHeight
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = state.itemCount
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val group = callback.getGroupId(position) ?: continue
            if (i == 0) {
                // The pinned band's bottom is at least headerHeight, so it stays at the top while
                // its row scrolls under it; example: child top -40 and header 90 give a bottom of
                // 90.
                var bottom = Math.max(headerHeight, child.top)
                // When the next row starts another group, the band rides up with this child's
                // bottom; example: bottom 60 draws the band from -30 to 60.
                if (position + 1 < itemCount && callback.getGroupId(position + 1) != group && child.bottom < bottom) {
                    bottom = child.bottom
                }
                drawHeader(c, group, parent, bottom)
            } else if (isFirstInGroup(position)) {
                drawHeader(c, group, parent, child.top)
            }
        }
    }

    private fun drawHeader(c: Canvas, group: String, parent: RecyclerView, bottom: Int) {
        val top = bottom - headerHeight
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), bottom.toFloat(), backgroundPaint)
        // ascent is negative, so this centres the text's ascent-to-descent box in the band;
        // example: band 90, ascent -30, descent 8 gives a baseline 56 below the top.
        val baseline = top + (headerHeight - textPaint.descent() - textPaint.ascent()) / 2
        c.drawText(group, parent.paddingLeft + textLeft, baseline, textPaint)
    }
}
