/*
 * Turns an in-app route into a VIEW intent for its URI. The login route sits under apiBaseUrl,
 * with no slash added between them.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torlanix.base.config.NyConfigV2

class NyRoute(private val uri: Uri) {
    fun navigate(context: Context) = context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}

object NyRouteDestinations {
    // The shop's login page: the app has no login screen of its own.
    fun toLogin() = NyRoute(Uri.parse("${NyConfigV2.apiBaseUrl}shops/${NyConfigV2.shopId}/login"))
}
