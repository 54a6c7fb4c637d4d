package com.zendarel.wzdq.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Even space around each item of a list or grid: half of [spacePx] on every side, so neighbours are spacePx apart. */
class DefaultItemDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacePx / 2, spacePx / 2, spacePx / 2, spacePx / 2)
    }
}
