/*
 * Passes an intent's data URI through a chain of URL handlers.
 */
package com.torlanix

import android.app.Activity
import android.content.Intent
import com.torlanix.utils.IntentUrlHandler
import java.lang.ref.WeakReference

class IntentTargetHelperV2(activityRef: WeakReference<Activity>) {
    fun handleIntent(intent: Intent, vararg handlers: IntentUrlHandler): Boolean {
        val uri = intent.data ?: return false
        // Returns false at once when the intent carries no URI. Handlers are tried in the order
        // given, and the first one that returns true stops the chain, so the order of the
        // arguments decides which handler wins.
        return handlers.any { it.handle(uri) }
    }
}
