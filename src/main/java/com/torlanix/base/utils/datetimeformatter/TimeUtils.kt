/*
 * Provides calendar checks in the device's default time zone.
 */
package com.torlanix.base.utils.datetimeformatter

import java.util.Calendar

object TimeUtils {
    fun isNotToday(millis: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = millis }
        val today = Calendar.getInstance()
        // Compares the year and the day of the year. For example, two times on the same calendar
        // day but an hour apart give false.
        return day.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
            day.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)
    }
}
