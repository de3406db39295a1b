/*
 * Hosts the DesignCloud page in a WebView with JavaScript on, the floating toolbox optionally
 * pinned bottom-right, and a NyApp bridge whose back() calls onBack. Scrolling drives the
 * toolbox's top button, and the WebView is bound to webController as soon as it is built.
 * loadHomePage then loads through that controller, so this composable must have run first.
 */
package com.torlanix.web.nywebview.designcloud

import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.WebViewCookieProcessor

@Composable
fun LegacyDcWebView(
    deferredEventService: DeferredEventService,
    webController: NyWebController,
    showFloatingToolbox: Boolean,
    walletLauncher: WalletLauncher,
    cookieProcessor: WebViewCookieProcessor,
    fab: FloatingToolbox,
    onReady: () -> Unit,
    onBack: () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    val walletHandler = WalletIntentUrlHandler(walletLauncher)
                    // Wallet links open the wallet; other pages load here, carrying the app's cookies.
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                            // Returning true stops the load in this WebView; false lets it go on
                            // once the cookies have been copied.
                            if (walletHandler.handle(request.url)) return true
                            cookieProcessor.process(request.url.toString())
                            return false
                        }
                    }
                    val scrollDetector = ScrollDetector(fab)
                    // y is the new vertical offset, so leaving the top shows the top button and
                    // scrolling back to 0 hides it.
                    setOnScrollChangeListener { _, _, y, _, _ -> scrollDetector.onScroll(y) }
                    // JavaScript calls arrive off the main thread.
                    addJavascriptInterface(object {
                        @JavascriptInterface
                        fun back() = post { onBack() }
                    }, "NyApp")
                    // Bound inside the factory, so the controller receives the view as soon as it
                    // is created.
                    webController.bind(this)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        if (showFloatingToolbox) AndroidView({ fab }, Modifier.align(Alignment.BottomEnd))
    }
    // Keyed on Unit, so onReady runs once, when this composable first enters composition.
    LaunchedEffect(Unit) { onReady() }
}

object DCWebViewUtils {
    fun loadHomePage(
        activity: FragmentActivity,
        controller: NyWebController,
        cookieProcessor: WebViewCookieProcessor,
        url: String,
        walletLauncher: WalletLauncher,
        deferredEventService: DeferredEventService,
    ) {
        // Cookies are copied before loading, so the first request already carries them.
        cookieProcessor.process(url)
        controller.loadUrl(url)
    }
}
