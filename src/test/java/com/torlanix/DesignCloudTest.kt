/*
 * Robolectric tests of how the app opens DesignCloud pages. They cover native or WebView opening,
 * the floating toolbox, wallet platform actions, back handling in the WebView, relaunch when the
 * DesignCloud data changes, and wallet links. Each test sets the global state it needs before
 * launching: backend answers through TestShop.startBackend, debug prefs, login, or a stored
 * referral code. It then launches through the welcome page and drives views, view models or the
 * platform event center. Started intents are read with startedActivities, which empties the
 * shadow's queue, so each call sees only the intents started since the previous call.
 */
package com.torlanix

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.designcloud.app.androiduicore.presentation.DcPageViewModel
import com.designcloud.app.morpheus.DesignCloudApp
import com.designcloud.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.torlanix.TestShop.app
import com.torlanix.TestShop.startedActivities
import com.torlanix.base.config.DesignCloudDebugPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.designcloud.DesignCloudAppProvider
import com.torlanix.designcloud.DesignCloudUtils
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DesignCloudTest {
    private val designCloud = "GET /shops/1/designcloud" to
        """{"isAvailable":true,"currentDomain":"dc.test","minAppVersion":"1.0","homePageMeta":{"homePagePath":"/home","existHomePage":true}}"""

    /**
     * Walks the window's view tree depth first and returns the first view of type T. first()
     * throws when no such view is shown, which fails the test.
     */
    private inline fun <reified T : View> find(activity: MainActivity) = TestShop.views(activity.window.decorView).filterIsInstance<T>().first()

    @Test
    fun nativeHomePageHasTheToolboxAndPlatformActionsUntilDestroyed() {
        TestShop.startBackend(designCloud)
        // Written before launch so that the app starts in NATIVE mode with the debug menu on; the
        // later long press on the toolbox needs that menu.
        DesignCloudDebugPrefs(app).apply {
            openMode = "NATIVE"
            isDebugMenuEnabled = true
        }
        val controller = TestShop.launch()
        val activity = controller.get()
        val toolbox = find<FloatingToolbox>(activity)
        // No factory is passed, so this only works when the app has already stored a model under
        // the activity's hash code. DcPageViewModel has no no-arg constructor the default factory
        // could call.
        val page = ViewModelProvider(activity)[activity.hashCode().toString(), DcPageViewModel::class.java]
        // scrollTo suspends, hence runBlocking; 500 px down is expected to make the toolbox show
        // its top button.
        runBlocking { page.scrollState.scrollTo(500) }
        TestShop.settle()
        assertEquals(View.VISIBLE, toolbox.topButton.visibility)
        // The click is expected to scroll back to 0. settle() gives the coroutine launched in
        // viewModelScope time to run on the main looper.
        toolbox.topButton.performClick()
        TestShop.settle()
        assertEquals(0, page.scrollState.value)

        val events = DesignCloudAppProvider.getApp().platformEventCenter
        // trigger runs every registered ShowWalletAction. Exactly one started activity shows that
        // the app registered one while the activity is alive.
        events.trigger(ShowWalletAction::class.java)
        assertEquals(1, startedActivities(activity).size)
        // The long press opens the debug menu, and item 0 is expected to switch the open mode to
        // WEBVIEW.
        toolbox.performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        assertEquals("WEBVIEW", NyConfigV2.designCloudOpenMode)
        // After destroy the action is expected to be unregistered, so the same trigger starts
        // nothing.
        controller.pause().stop().destroy()
        events.trigger(ShowWalletAction::class.java)
        assertEquals(0, startedActivities(activity).size)
        // A fresh launch now reads WEBVIEW mode and loads the domain plus homePagePath.
        assertEquals("https://dc.test/home", shadowOf(find<WebView>(TestShop.launch().get())).lastLoadedUrl)
    }

    @Test
    fun forcedPathLoadsInAWebViewWithCookiesAndBackGoesBackInItsHistory() {
        // forceWebViewList names /home, so the home page is expected in a WebView without any
        // debug mode set.
        TestShop.startBackend(designCloud, "GET /shops/1/app-config" to """{"forceWebViewList":["/home"]}""")
        TestShop.logIn("M1")
        val activity = TestShop.launch().get()
        val webView = shadowOf(find<WebView>(activity))
        assertEquals("https://dc.test/home", webView.lastLoadedUrl)
        // The login cookie set on the backend URL is expected to reach the DesignCloud page URL as
        // auth=token.
        assertTrue(CookieManager.getInstance().getCookie("https://dc.test/home").contains("auth=token"))
        // With history, back is expected to call goBack once and keep the activity. Without
        // history, back finishes it.
        webView.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        webView.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun defaultModeOpensAWebViewForForcedOrTooNewPages() {
        // The page requires app version 1.3.
        val dcApp = DesignCloudApp("dc.test", "1.3")
        // 1.2.0 is below 1.3, so a WebView is used even with no forced paths.
        assertTrue(DesignCloudUtils.shouldOpenWebView(dcApp, "1.2.0", "/home", emptyList()))
        // 1.10 counts as newer than 1.3 only when the parts compare as numbers (10 > 3); /home is
        // forced, so the result is true.
        assertTrue(DesignCloudUtils.shouldOpenWebView(dcApp, "1.10", "/home", listOf("/home")))
        // The version is new enough and /home is not forced, so the page opens natively.
        assertFalse(DesignCloudUtils.shouldOpenWebView(dcApp, "1.10", "/home", listOf("/other")))
    }

    @Test
    fun changedDesignCloudDataRelaunchesFromTheWelcomePage() {
        TestShop.startBackend()
        val controller = TestShop.launch()
        // Restarting the backend with DesignCloud data available changes what the running activity
        // sees on its next resumes.
        TestShop.startBackend(designCloud)
        // The test resumes twice with a settle between. It expects the last started activity to be
        // the welcome page in a new, cleared task.
        controller.pause().resume()
        TestShop.settle()
        controller.pause().resume()
        // last() because the drained queue may also hold intents started earlier.
        val restart = startedActivities(controller.get()).last()
        assertEquals(WelcomePageActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }

    @Test
    fun walletLinkAtLaunchOpensTheWalletAndSkipsTheReferralCheck() {
        TestShop.startBackend()
        TestShop.logIn("M1")
        // The stored code is still expected after launch, which shows the referral check was
        // skipped.
        EmployeeReferralCodeInfo(app).code = "E001"
        // A wallet deep link in the launch intent; its id=5 must reach the single started activity
        // as the "id" extra.
        val activity = TestShop.launch(TestShop.launchIntent().setData(Uri.parse("https://dc.test/wallet?id=5"))).get()
        assertEquals("5", startedActivities(activity).single().getStringExtra("id"))
        assertTrue(EmployeeReferralCodeInfo(app).hasCode)
    }

    @Test
    fun memberCardStoredValueOpensTheWalletBehindTheLoadingIndicator() {
        TestShop.startBackend()
        val activity = TestShop.launch().get()
        // A stored-value click with "9" is expected to open the wallet with id 9 and leave the
        // progress bar hidden.
        ViewModelProvider(activity)[CmsMemberCardViewModel::class.java].onStoredValueClick("9")
        assertEquals("9", startedActivities(activity).single().getStringExtra("id"))
        assertEquals(View.GONE, find<ProgressBar>(activity).visibility)
    }
}
