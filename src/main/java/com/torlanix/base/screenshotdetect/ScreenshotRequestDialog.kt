/*
 * Asks the user for permission to detect screenshots, and reports the button pressed and the
 * dismissal through callbacks set on the fragment.
 */
package com.torlanix.base.screenshotdetect

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlanix.R

interface OnBtnClickListener {
    fun onPositiveClick()
    fun onNegativeClick()
}

class ScreenshotRequestDialog : DialogFragment() {
    /**
     * The callbacks live only in fields, so an instance that the system recreates has none until
     * they are set again.
     */
    private var onDismissCallback: (() -> Unit)? = null
    private var listener: OnBtnClickListener? = null

    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.screenshot_request_message)
        .setPositiveButton(R.string.dialog_allow) { _, _ -> listener?.onPositiveClick() }
        .setNegativeButton(R.string.dialog_not_now) { _, _ -> listener?.onNegativeClick() }
        .create()

    /**
     * Runs for every dismissal, whether from a button or from a cancel, so the dismiss callback
     * fires after either button callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }
}
