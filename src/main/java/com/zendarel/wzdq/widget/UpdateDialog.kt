/*
 * Update prompt whose buttons only forward taps to a caller-supplied BtnClickCallback, passing the
 * dialog along so the caller decides whether to dismiss it. Callers set the callback first, then
 * call showUpdateDialog. That method fills in the version and the notes and chooses whether the
 * prompt can be skipped.
 */
package com.zendarel.wzdq.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zendarel.wzdq.R

class UpdateDialog(context: Activity) : Dialog(context, R.style.commonDialog){

    private var callback: BtnClickCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_version)
        window.setWindowAnimations(R.style.dialogAnim)
        // Neither button dismisses the dialog here; with no callback set, a tap does nothing.
        findViewById<Button>(R.id.btn_update).setOnClickListener {
            callback?.onConfirmBtnClick(this)
        }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            callback?.onCancelBtnClick(this)
        }
        findViewById<TextView>(R.id.updateContentView).movementMethod = ScrollingMovementMethod.getInstance()
    }

    fun setBtnClickCallback(callback: BtnClickCallback){
        this.callback = callback
    }

    fun showUpdateDialog(versionName: String, updateContent: String, cancelAble: Boolean){
        // show() must come first, because onCreate, which sets the content view, runs on the first
        // show. Before that, the findViewById lookups below would find no views.
        show()
        findViewById<TextView>(R.id.newVersionNameView).text = context.resources.getString(R.string.lastedVersion)+versionName
        findViewById<TextView>(R.id.updateContentView).text = updateContent

        setCancelAble(cancelAble)

    }

    private fun setCancelAble(cancel: Boolean){
        setCancelable(cancel)
        // When cancel is false, the back key cannot close the dialog and the cancel button and its
        // divider are removed. The update button then takes the btn_bottom background instead of
        // btn_right.
        findViewById<Button>(R.id.btn_cancel).visibility = if (cancel) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_divider).visibility = if (cancel) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_update).setBackgroundResource(if (cancel) R.drawable.btn_right else R.drawable.btn_bottom)
    }

    interface BtnClickCallback {
        fun onConfirmBtnClick(dialog: Dialog)
        fun onCancelBtnClick(dialog: Dialog)
    }
}
