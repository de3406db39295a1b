/*
 * Persists the popup ad's id, its last show time and its remaining show count.
 */
package com.torlanix.base.repo.sharedprefs

import android.content.Context
import androidx.core.content.edit

class PopupAdPrefs private constructor(app: Context) {
    /**
     * Passing the application context means that no activity is held by this object.
     */
    private val prefs = app.getSharedPreferences("com.torlanix.popupad", Context.MODE_PRIVATE)

    var adId: Int
        get() = prefs.getInt("adId", 0)
        set(value) = prefs.edit { putInt("adId", value) }

    var lastShowTime: Long
        get() = prefs.getLong("lastShowTime", 0)
        set(value) = prefs.edit { putLong("lastShowTime", value) }

    var remainingCount: Int
        get() = prefs.getInt("remainingCount", 0)
        set(value) = prefs.edit { putInt("remainingCount", value) }

    companion object {
        // The store is the app's shared preferences, so every instance sees the same values.
        fun getInstance(ctx: Context) = PopupAdPrefs(ctx.applicationContext)
    }
}
