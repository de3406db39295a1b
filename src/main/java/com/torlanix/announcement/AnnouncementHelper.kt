/*
 * Chooses which announcement or force-logout message the main page shows, stores it in the action
 * controller, and reports through a callback whether anything was queued.
 */
package com.torlanix.announcement

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import androidx.core.content.edit
import com.torlanix.MainActivityActionController
import com.torlanix.R
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.modulecontract.LoginManager
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.data.bffmodel.mainactivity.ForceLogout

class AnnouncementSharedPreferencesHelper(ctx: Context) {
    /**
     * Keys are announcement ids in string form, and the value is true once that announcement has
     * been shown.
     */
    private val prefs = ctx.getSharedPreferences("com.torlanix.announcement", Context.MODE_PRIVATE)

    fun isShown(id: Int) = prefs.getBoolean(id.toString(), false)

    fun setShown(id: Int) = prefs.edit { putBoolean(id.toString(), true) }

    fun clear() = prefs.edit { clear() }
}

class AnnouncementHelper(
    activity: Activity,
    private val controller: MainActivityActionController,
    private val callback: (Boolean) -> Unit,
) {
    private val prefs = AnnouncementSharedPreferencesHelper(activity)

    /**
     * Looks only at entries from index onward, and picks the first one whose type qualifies.
     * Example: with index 0 and the types [103 already shown, 201 not shown], the 201 entry is
     * chosen. An index past the end yields nothing, and a negative index makes drop throw.
     */
    fun showAnnouncements(list: List<Announcement>, index: Int) {
        // Force update and close app show on every launch; an optional update or notice only once.
        val chosen = list.drop(index).firstOrNull {
            when (it.dialogType) {
                101, 105 -> true
                103, 201 -> !prefs.isShown(it.id)
                else -> false
            }
        }
        if (chosen == null) {
            callback(false)
            return
        }
        // Records the choice as shown even for the types that ignore this flag.
        prefs.setShown(chosen.id)
        controller.setAnnouncement(chosen.dialogType, chosen.message)
        // Passing true tells the caller that an announcement payload is now stored and the action
        // can be queued.
        callback(true)
    }
}

class ForceLogoutHelper(
    private val activity: Activity,
    private val loginManager: LoginManager,
    private val controller: MainActivityActionController,
    private val callback: (Boolean) -> Unit,
) {
    /**
     * Only the first entry is used, and only when the user is logged in; otherwise the callback
     * gets false.
     */
    fun checkForceLogout(list: List<ForceLogout>) {
        val logout = list.firstOrNull()
        if (LoginStatusHelper.isLogin() && logout != null) {
            controller.setForceLogoutMessage(logout.message)
            callback(true)
        } else {
            callback(false)
        }
    }

    /**
     * The dialog cannot be cancelled. Pressing OK logs the user out and then frees the controller
     * so that the next queued action runs.
     */
    fun showForceLogoutDialog(message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                loginManager.logout()
                controller.onActionCompleted()
            }
            .show()
    }
}
