/*
 * Keeps install-referrer data and a device id in the torlanix preferences file. It delegates the
 * SharedPreferences methods to that file.
 */
package com.torlanix.base.repo.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.UUID

class TorlaNixSharedPrefs(context: Context) :
    SharedPreferences by context.getSharedPreferences("torlanix", Context.MODE_PRIVATE) {

    var isInstallReferrerChecked: Boolean
        get() = getBoolean("isInstallReferrerChecked", false)
        set(value) = edit { putBoolean("isInstallReferrerChecked", value) }

    var installReferrer: String
        get() = getString("installReferrer", "").orEmpty()
        set(value) = edit { putString("installReferrer", value) }

    // Made once per install.
    val deviceId: String
        get() = getString("deviceId", null) ?: UUID.randomUUID().toString().also { edit { putString("deviceId", it) } }
}
