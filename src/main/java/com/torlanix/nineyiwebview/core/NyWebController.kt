/*
 * Forwards scroll, back and load calls to one bound WebView; until bind is called, any call
 * throws.
 */
package com.torlanix.nineyiwebview.core

import android.webkit.WebView

class NyWebController {
    private lateinit var webView: WebView

    fun bind(view: WebView) {
        webView = view
    }

    fun goTop() = webView.scrollTo(0, 0)

    fun goBack() = webView.goBack()

    fun canGoBack() = webView.canGoBack()

    fun loadUrl(url: String) = webView.loadUrl(url)
}
