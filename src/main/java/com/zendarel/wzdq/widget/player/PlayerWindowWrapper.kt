/*
 * Moves a view that was added through a WindowManager: setting x or y writes the layout params and
 * at once calls updateViewLayout, so the view must already be attached to that window manager.
 */
package com.zendarel.wzdq.widget.player

import android.view.View
import android.view.WindowManager

class PlayerWindowWrapper(private var mWindowManager: WindowManager,
                          private var mWindowParams: WindowManager.LayoutParams,
                          var mView: View) {
    var x: Int
        get() = mWindowParams.x
        set(x) {
            mWindowParams.x = x
            mWindowManager.updateViewLayout(mView, mWindowParams)
        }
    var y: Int
        get() = mWindowParams.y
        set(y) {
            mWindowParams.y = y
            mWindowManager.updateViewLayout(mView, mWindowParams)
        }

}
