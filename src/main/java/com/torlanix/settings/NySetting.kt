/*
 * Keeps the member code, invoice carrier and referee details in the ny_setting prefs file. Missing
 * strings read back as empty rather than null.
 */
package com.torlanix.settings

import android.content.Context
import androidx.core.content.edit

class NySetting(context: Context) {
    private val prefs = context.getSharedPreferences("ny_setting", Context.MODE_PRIVATE)

    var memberCode: String
        get() = prefs.getString("memberCode", "").orEmpty()
        set(value) = prefs.edit { putString("memberCode", value) }

    var invoiceCarrier: String
        get() = prefs.getString("invoiceCarrier", "").orEmpty()
        set(value) = prefs.edit { putString("invoiceCarrier", value) }

    /**
     * The referee values have setters only; this class gives no way to read them back.
     */
    fun setRefereeName(name: String) = prefs.edit { putString("refereeName", name) }

    fun setRefereeCode(code: String) = prefs.edit { putString("refereeCode", code) }
}
