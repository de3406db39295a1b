/*
 * Wraps a back-press callback so that the handler can fall back to the default behaviour or finish
 * the activity.
 */
package com.torlanix.base.backpressed

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

class EnhancedBackPressedCallback(
    private val activity: ComponentActivity,
    private val onBack: (EnhancedBackPressedCallback) -> Unit,
) : OnBackPressedCallback(true) {

    /**
     * Enabled from construction, so it intercepts every back press until it is disabled.
     */
    override fun handleOnBackPressed() = onBack(this)

    fun performDefaultBackPressed() {
        // Disabling first stops the dispatcher from calling this callback again, which would loop.
        // The dispatcher then runs the next callback or the default action, and the callback is
        // re-enabled afterwards.
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }

    fun finishActivity() = activity.finish()
}
