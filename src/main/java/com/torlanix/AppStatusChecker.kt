/*
 * Shows a dialog that tells the user the app is disabled. The dialog cannot be dismissed, and its
 * only button finishes the activity.
 */
package com.torlanix

import android.app.Activity
import android.app.AlertDialog

class AppStatusChecker(private val activity: Activity) {
    fun showAppDisablePopup() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.app_disabled_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> activity.finish() }
            .show()
    }
}
