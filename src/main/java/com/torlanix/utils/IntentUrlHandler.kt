/*
 * Link handlers return true when they take a link; the home handler takes an empty path or "/".
 */
package com.torlanix.utils

import android.net.Uri

fun interface IntentUrlHandler {
    fun handle(uri: Uri): Boolean
}

// A link to the home page needs no action: MainActivity is the home page.
class DoNothingIntentUrlHandler : IntentUrlHandler {
    override fun handle(uri: Uri) = uri.path.isNullOrEmpty() || uri.path == "/"
}
