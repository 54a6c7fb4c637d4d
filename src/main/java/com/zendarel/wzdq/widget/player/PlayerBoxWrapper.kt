package com.zendarel.wzdq.widget.player

import android.content.Context
import android.view.WindowManager

/** The player window's width and height as properties an animator can set; each set is applied to the window. */
class PlayerBoxWrapper(private val mBox: PlayerBox) {
    private val mParams: WindowManager.LayoutParams get() = mBox.layoutParams as WindowManager.LayoutParams

    var width: Int
        get() = mParams.width
        set(width) = update(mParams.also { it.width = width })
    var height: Int
        get() = mParams.height
        set(height) = update(mParams.also { it.height = height })

    private fun update(params: WindowManager.LayoutParams) {
        (mBox.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(mBox, params)
    }
}
