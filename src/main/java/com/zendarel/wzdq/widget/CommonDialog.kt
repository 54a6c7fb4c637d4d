/*
 * Builds a styled confirm/cancel dialog from the dialog_common layout. Both button clicks go to
 * one optional BtnClickCallback. The constructor's cancel flag and message are applied in
 * onCreate. The text and cancel setters reach views through the synthetic layout accessors, so
 * they need the content view that onCreate sets. Neither click closes the dialog here; closing it
 * is up to the callback.
 */
package com.zendarel.wzdq.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zendarel.wzdq.R
import kotlinx.android.synthetic.main.dialog_common.*

class CommonDialog(context: Activity, private val cancelAble: Boolean = true, private val msgStr: String? = null) : Dialog(context, R.style.commonDialog) {
    // Null until setBtnClickCallback runs, so clicks before that do nothing.
    private var callback: BtnClickCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        window.setWindowAnimations(R.style.dialogAnim)
        setCancelAble(cancelAble)
        msgStr?.let { setMessageText(it) }
        btn_confirm.setOnClickListener { _ ->
            callback?.onConfirmBtnClick(this)
        }
        btn_cancel.setOnClickListener { view ->
            callback?.onCancelBtnClick(this)
        }
    }

    fun setBtnClickCallback(callback: BtnClickCallback) {
        this.callback = callback
    }

    interface BtnClickCallback {
        fun onConfirmBtnClick(dialog: Dialog)
        fun onCancelBtnClick(dialog: Dialog)
    }

    fun setTitleText(text: String) {
        title.text = text
    }

    fun setConfirmBtnText(text: String) {
        btn_confirm.text = text
    }

    fun setCancelBtnText(text: String) {
        btn_cancel.text = text
    }

    fun setMessageText(text: String) {
        message.text = text
    }

    // With dealBtn, a cancelAble of false hides the cancel button and gives confirm the
    // whole-width background, while true shows cancel and gives confirm the right-side background.
    // With dealBtn false, both buttons show with left and right backgrounds whatever cancelAble
    // is.
    fun setCancelAble(cancelAble: Boolean, dealBtn: Boolean = true) {
        setCancelable(cancelAble)
        if (dealBtn) {
            btn_cancel.visibility = if (cancelAble) View.VISIBLE else View.GONE
            btn_confirm.setBackgroundResource(if (cancelAble) R.drawable.dialog_commen_right_btn_bg else R.drawable.dialog_commen_whole_btn_bg)
        } else {
            btn_cancel.visibility = View.VISIBLE
            btn_confirm.visibility = View.VISIBLE

            btn_confirm.setBackgroundResource(R.drawable.dialog_commen_right_btn_bg)
            btn_cancel.setBackgroundResource(R.drawable.dialog_commen_left_btn_bg)
        }
    }

}
