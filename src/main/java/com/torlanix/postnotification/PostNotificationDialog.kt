/*
 * Asks the user to allow notifications in a two-button dialog: Allow calls the caller's listener,
 * Not now only closes, and every way of closing ends with the dismiss callback.
 */
package com.torlanix.postnotification

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlanix.R

enum class PostNotificationMode(val message: Int) {
    REQUEST(R.string.post_notification_request_message),
}

class PostNotificationDialog : DialogFragment() {
    private var mode = PostNotificationMode.REQUEST
    private var onAllow: (() -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null

    /**
     * Read when the dialog is created, so set it before the fragment is shown.
     */
    fun setMode(mode: PostNotificationMode) {
        this.mode = mode
    }

    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    fun setOnAllowBtnClickListener(listener: () -> Unit) {
        onAllow = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(mode.message)
        .setPositiveButton(R.string.dialog_allow) { _, _ -> onAllow?.invoke() }
        .setNegativeButton(R.string.dialog_not_now, null)
        .create()

    /**
     * This also runs after Allow's listener, since a button press dismisses the dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }
}
