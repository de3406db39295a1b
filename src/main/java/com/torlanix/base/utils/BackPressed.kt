/*
 * Registers enhanced back-press callbacks on an activity.
 */
package com.torlanix.base.utils

import androidx.activity.ComponentActivity
import com.torlanix.base.backpressed.EnhancedBackPressedCallback

interface BackPressedHandler {
    fun onBackPressed(): Boolean
}

fun addEnhancedBackPressedCallback(activity: ComponentActivity, onBack: (EnhancedBackPressedCallback) -> Unit) {
    // Registering with the activity as lifecycle owner makes the callback active only while the
    // activity is started, and removes it on destroy.
    activity.onBackPressedDispatcher.addCallback(activity, EnhancedBackPressedCallback(activity, onBack))
}
