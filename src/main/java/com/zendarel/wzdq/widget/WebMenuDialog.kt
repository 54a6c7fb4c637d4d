/*
 * Bottom-anchored menu for a web page offering open in background, open in new window, save image
 * and block ad. Each of those taps calls an optional WebMenuClickCallback and then dismisses the
 * dialog, while cancel only dismisses. showDialog shows the dialog and reveals the save-image row
 * only when an image URL is present.
 */
package com.zendarel.wzdq.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.util.screenHeight
import com.zendarel.wzdq.util.screenWidth

class WebMenuDialog(context: Activity) : Dialog(context, R.style.commonDialog), View.OnClickListener {

    private var mWebMenuClickCallback: WebMenuClickCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_web_menu)
        window.setWindowAnimations(R.style.dialogAnim)
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes

        val width = context.screenWidth()
        val height = context.screenHeight()
        // The width is the screen's shorter side, so the menu keeps its portrait width after
        // rotation: a 1920 by 1080 landscape screen gives 1080.
        lp.width = Math.min(width, height)
        window.attributes = lp

        // All five rows use this dialog as their listener, and onClick tells them apart by view
        // id.
        findViewById<TextView>(R.id.openInBack).setOnClickListener(this@WebMenuDialog)
        findViewById<TextView>(R.id.openInNewWindow).setOnClickListener(this@WebMenuDialog)
        findViewById<TextView>(R.id.saveImage).setOnClickListener(this@WebMenuDialog)
        findViewById<TextView>(R.id.blockAd).setOnClickListener(this@WebMenuDialog)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this@WebMenuDialog)

    }

    fun showDialog(url: String?, imageUrl: String?) {
        // The dialog is shown before the lookups because the layout is set in onCreate, which runs
        // on the first show.
        super.show()
        // A null or empty imageUrl hides both the save-image row and its divider line; for
        // example, "" gives GONE for both.
        findViewById<TextView>(R.id.saveImage).visibility = if (imageUrl != null && imageUrl.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.saveImageLine).visibility = if (imageUrl != null && imageUrl.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.openInBack -> {
                // If no callback is set, these taps still dismiss the menu.
                mWebMenuClickCallback?.onOpenInBackgroundClick()
                dismiss()
            }
            R.id.openInNewWindow -> {
                mWebMenuClickCallback?.onOpenInNewWindowClick()
                dismiss()
            }
            R.id.saveImage -> {
                mWebMenuClickCallback?.onSaveImageClick()
                dismiss()
            }
            R.id.blockAd -> {
                mWebMenuClickCallback?.onBlockAdClick()
                dismiss()
            }
            R.id.cancel -> {
                dismiss()
            }
        }
    }

    fun setWebMenuClickCallback(callback: WebMenuClickCallback) {
        this.mWebMenuClickCallback = callback
    }


    interface WebMenuClickCallback {
        fun onOpenInBackgroundClick()
        fun onOpenInNewWindowClick()
        fun onSaveImageClick()
        fun onBlockAdClick()
    }

}
