/*
 * Persists the design-cloud debug options in a private preferences file.
 */
package com.torlanix.base.config

import android.content.Context
import androidx.core.content.edit

class DesignCloudDebugPrefs(ctx: Context) {
    private val prefs = ctx.getSharedPreferences("designcloud_debug", Context.MODE_PRIVATE)

    var isDebugMenuEnabled: Boolean
        get() = prefs.getBoolean("debugMenuEnabled", false)
        set(value) = prefs.edit { putBoolean("debugMenuEnabled", value) }

    var openMode: String
        get() = prefs.getString("openMode", null) ?: OpenMode.DEFAULT.name
        set(value) = prefs.edit { putString("openMode", value) }

    enum class OpenMode { WEBVIEW, NATIVE, DEFAULT }
}
