/*
 * Shows a cancelable loading dialog from dialog_float_loading, centered and widened in onCreate to
 * the value context.screenWidth() returns. The window attributes are read, changed and assigned
 * back so the new width takes effect.
 */
package com.zendarel.wzdq.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import com.zendarel.wzdq.R
import com.zendarel.wzdq.util.screenWidth

class FloatLoadingDialog(context: Activity) : Dialog(context, R.style.commonDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_float_loading)
        window.setWindowAnimations(R.style.dialogAnim)
        window.setGravity(Gravity.CENTER)
        val attributes = window.attributes
        attributes.width = context.screenWidth()
        window.attributes = attributes
        setCancelable(true)
    }
}
