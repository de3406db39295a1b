/*
 * Robolectric tests of what MainActivity does on start and on back presses. Each test launches
 * through TestShop against the local backend. It then checks the activity's layout, shared prefs,
 * NyConfigV2, or what the backend stored from the app's posts. Because startBackend makes a new
 * server, posts from an earlier launch are gone once it is called again.
 */
package com.torlanix

import android.os.Looper
import androidx.fragment.app.Fragment
import com.torlanix.TestShop.app
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.shopapp.ShopMainFragmentV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    /**
     * A fragment that claims every back press and counts them. It shows that the activity asks a
     * BackPressedHandler in the content frame before doing its own handling.
     */
    class HandlerFragment : Fragment(), BackPressedHandler {
        var presses = 0
        override fun onBackPressed() = true.also { presses++ }
    }

    /**
     * A getter, so every use builds prefs anew and reads current values.
     */
    private val prefs get() = TorlaNixSharedPrefs(app)

    @Test
    fun launcherOpensTheLegacyLayout() {
        TestShop.startBackend()
        val activity = TestShop.launch().get()
        assertNotNull(activity.supportActionBar)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)
        assertNotNull(activity.menuHelper)
        assertTrue(prefs.isInstallReferrerChecked)
    }

    @Test
    fun backPressResolvesInMainActivityOrder() {
        TestShop.startBackend()
        val activity = TestShop.launch().get()
        val fragments = activity.supportFragmentManager
        // Idling the main looper after each press lets posted work, such as fragment changes and
        // toasts, finish before the asserts.
        val back = { activity.onBackPressedDispatcher.onBackPressed(); shadowOf(Looper.getMainLooper()).idle() }

        // First in the order: a back-stack entry is popped, and the test expects nothing else to
        // happen.
        fragments.beginTransaction().replace(R.id.content_frame, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        back()
        assertEquals(0, fragments.backStackEntryCount)
        val handler = HandlerFragment()
        // commitNow with no back-stack entry, so the handler is the first thing asked and it
        // consumes the press.
        fragments.beginTransaction().replace(R.id.content_frame, handler).commitNow()
        back()
        assertEquals(1, handler.presses)
        // Any other fragment is expected to be replaced by ShopMainFragmentV2 on back.
        fragments.beginTransaction().replace(R.id.content_frame, Fragment()).commitNow()
        back()
        assertTrue(fragments.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)
        // On the home fragment the first press only shows the exit toast; the second finishes the
        // activity.
        back()
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushProfileIsSwitchedOnWhenNoVersionWasRecordedAndLeftAloneOnTheSameVersion() {
        TestShop.startBackend()
        TestShop.launch()
        // The app's post to /notify-profile/<deviceId> is read back. The test expects it to carry
        // true and no false.
        val profile = TestShop.backend.stored("/notify-profile/${prefs.deviceId}").toString()
        assertTrue(profile.contains("true") && !profile.contains("false"))
        // 120 is expected under lastUpgradedAppVersion after the first launch.
        assertEquals(120, prefs.getInt("lastUpgradedAppVersion", 0))
        // A new server clears stored posts. A second launch with the same recorded value must post
        // no profile.
        TestShop.startBackend()
        TestShop.launch()
        assertNull(TestShop.backend.stored("/notify-profile/${prefs.deviceId}"))
    }

    @Test
    fun firstDownloadDisplayIsHiddenByZero() {
        // A value of "0" is expected to turn the first-download display off.
        TestShop.startBackend("GET /shops/1/settings/AppFirstDownload/IsDisplay" to """{"data":{"value":"0"}}""")
        TestShop.launch()
        assertFalse(PromotionSharePreferenceHelper(app).isFirstDownloadDisplay)
    }

    @Test
    fun storedLineFrScriptIsSentOnceAndCleared() {
        TestShop.startBackend()
        LineFrInfo(app).content = "fr-script"
        TestShop.launch()
        // Stored as a JSON string, hence the quotes. Content is emptied afterwards, so the next
        // launch does not send it again.
        assertEquals("\"fr-script\"", TestShop.backend.stored("/shops/1/line-fr").toString())
        assertEquals("", LineFrInfo(app).content)
    }

    @Test
    fun vipMemberSettingsAreCopiedIntoTheConfig() {
        // Note the capitalised IsInfoSecurityEnable key among the others; each flag is expected to
        // land in NyConfigV2.
        TestShop.startBackend(
            "GET /shops/1/vip-settings" to
                """{"isEnableMembershipCard":true,"isEnableStoredValue":true,"walletSettingData":"w","isEnableStampPoint":true,"IsInfoSecurityEnable":true}""",
        )
        TestShop.launch()
        assertTrue(NyConfigV2.isMembershipCardEnabled && NyConfigV2.isStoredValueEnabled && NyConfigV2.isStampPointEnabled)
        assertTrue(NyConfigV2.isInfoSecurityEnabled)
        assertEquals("w", NyConfigV2.walletSettingData)
    }
}
