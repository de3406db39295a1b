/*
 * Stores the employee referral code and the line-fr content, each in its own preferences file.
 */
package com.torlanix.base.config.data

import android.content.Context
import androidx.core.content.edit

class EmployeeReferralCodeInfo(context: Context) {
    private val prefs = context.getSharedPreferences("employee_referral_code", Context.MODE_PRIVATE)

    var code: String
        get() = prefs.getString("code", "").orEmpty()
        set(value) = prefs.edit { putString("code", value) }

    val hasCode get() = code.isNotEmpty()

    /**
     * Clears every key in the employee_referral_code file, which makes hasCode false.
     */
    fun clear() = prefs.edit { clear() }
}

class LineFrInfo(context: Context) {
    private val prefs = context.getSharedPreferences("line_fr_info", Context.MODE_PRIVATE)

    var content: String
        get() = prefs.getString("content", "").orEmpty()
        set(value) = prefs.edit { putString("content", value) }

    fun clear() = prefs.edit { clear() }
}
