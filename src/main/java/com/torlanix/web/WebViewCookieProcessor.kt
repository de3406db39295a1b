/*
 * Works on the process-wide WebView CookieManager.
 */
package com.torlanix.web

import android.content.Context
import android.webkit.CookieManager
import com.torlanix.base.config.NyConfigV2

class WebViewCookieProcessor(ctx: Context) {
    // The app's cookies (the login cookie among them) live under the backend URL; copy them to the page's URL.
    fun process(url: String) {
        val cookieManager = CookieManager.getInstance()
        // getCookie returns one "a=1; b=2" string, so it is split and each pair is set on its own;
        // with no cookies, nothing is copied.
        cookieManager.getCookie(NyConfigV2.apiBaseUrl)?.split(";")?.forEach { cookieManager.setCookie(url, it.trim()) }
    }
}
