/*
 * Forwards a popup window's dismiss event to the history menu listener it wraps.
 */
package com.zendarel.wzdq.activity

import android.widget.PopupWindow

internal class HistoryMenuDismissListener(val listener: SearchActivity.HistoryMenuClickListener) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        listener.onDismiss()
    }
}
