/*
 * Sends the back key to the web page's own history while it has any, and to the activity once it
 * runs out. setBackAction must be called before the first back press, or that press throws.
 */
package com.torlanix.web.nywebview.back

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import com.torlanix.nineyiwebview.core.NyWebController

class WebViewBackHandler(
    private val controller: NyWebController,
    private val dispatcher: OnBackPressedDispatcher,
) {
    private lateinit var backAction: () -> Unit

    fun setBackAction(action: () -> Unit) {
        backAction = action
    }

    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (controller.canGoBack()) {
                backAction()
            } else {
                // No page history left: step aside so the press reaches the activity and finishes it.
                isEnabled = false
                dispatcher.onBackPressed()
            }
        }
    }
}
