/*
 * Builds and shows two kinds of platform AlertDialog at once, passing each button press back to
 * the caller's lambdas; nothing is kept between calls.
 */
package com.torlanix.base.views.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.torlanix.R

object DialogUtils {
    fun showForceLoginDialog(
        ctx: Context,
        onLogin: (DialogInterface, Int) -> Unit,
        onCancel: (DialogInterface, Int) -> Unit,
        onDismiss: (DialogInterface) -> Unit,
    ) {
        // A button press closes the dialog, so onDismiss runs after onLogin or onCancel, and also
        // runs alone on back press or an outside touch.
        AlertDialog.Builder(ctx)
            .setMessage(R.string.force_login_message)
            .setPositiveButton(R.string.force_login_go) { d, w -> onLogin(d, w) }
            .setNegativeButton(android.R.string.cancel) { d, w -> onCancel(d, w) }
            .setOnDismissListener { onDismiss(it) }
            .show()
    }

    fun showMessageDialog(ctx: Context, message: String, onOk: (() -> Unit)?, onCancel: (() -> Unit)?) {
        val builder = AlertDialog.Builder(ctx)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> onOk?.invoke() }
        // With no cancel callback only OK is shown, and since the dialog is not cancelable, OK is
        // then the only way out.
        if (onCancel != null) builder.setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
        builder.show()
    }
}
