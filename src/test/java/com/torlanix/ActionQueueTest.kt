/*
 * Robolectric tests for the main page's start-up action queue. One test drives
 * MainActivityActionController directly. The others start a fake backend with canned replies,
 * launch the app through TestShop, and check which dialog, toast, stored value or started intent
 * follows. clickOk presses the newest dialog's positive button and lets pending work settle, so
 * the next step sees the following action in the queue.
 */
package com.torlanix

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_POSITIVE
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.torlanix.MainActivityActionController.MainPageActionType
import com.torlanix.TestShop.app
import com.torlanix.TestShop.dialogTexts
import com.torlanix.TestShop.noAnnouncements
import com.torlanix.announcement.AnnouncementSharedPreferencesHelper
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.popupad.PopupAdWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActionQueueTest {
    private fun clickOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        TestShop.settle()
    }

    /**
     * Builds an announcement reply with one entry of the given dialogType, whose message is
     * "Notice <type>".
     */
    private fun announce(type: Int) = "GET /shops/1/announcements" to """{"announcementList":[{"id":1,"dialogType":$type,"message":"Notice $type"}]}"""

    @Test
    fun queueWaitsForEveryCheckThenRunsOneActionAtATimeByPriority() = with(MainActivityActionController()) {
        val shown = mutableListOf<String>()
        showAdEvent.observeForever { shown += "ad" }
        showAppDisablePopupEvent.observeForever { shown += "disabled" }
        setPopupAdWrapper(PopupAdWrapper("https://ad", 1, 1))
        addAction(MainPageActionType.Ad)
        addAction(MainPageActionType.AppDisable)
        // Eight readiness flags are set, with a run attempt after each; nothing shows yet, because
        // the widget flag is still unset.
        listOf(
            ::setPromotionReady, ::setEmployeeReferralReady, ::setShopStatusReady, ::setAnnouncementReady,
            ::setForceLoginReady, ::setPopupAdReady, ::setNotificationPermissionReady, ::setVipMemberSettingsReady,
        ).forEach { it(true); checkAndRunAction() }
        assertEquals(emptyList<String>(), shown)
        setWidgetActionReady(true)
        // Once every flag is ready, only one action runs. AppDisable goes first although it was
        // queued second, so priority beats queue order. The repeated call shows that a running
        // action blocks the next one.
        checkAndRunAction()
        checkAndRunAction()
        assertEquals(listOf("disabled"), shown)
        // Completing the running action lets the queue start the next one, the ad.
        onActionCompleted()
        assertEquals(listOf("disabled", "ad"), shown)

        // After reset, a newly queued AppDisable does not run, so the count stays at 2.
        reset()
        addAction(MainPageActionType.AppDisable)
        checkAndRunAction()
        assertEquals(2, shown.size)
    }

    @Test
    fun disabledShopShowsOnlyTheDisabledPopup() {
        // No other reply is needed: only this popup's message and OK appear, and OK closes the
        // activity.
        TestShop.startBackend("GET /shops/1/status" to """{"IsEnable":false}""")
        val activity = TestShop.launch().get()
        assertEquals(listOf(app.getString(R.string.app_disabled_message), app.getString(R.string.ok)), dialogTexts())
        clickOk()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forceUpdateFallsBackToTheLocalConfigWhenAppInfoFails() {
        // The null reply makes app-info fail, so the store link is built from the local package
        // name instead.
        TestShop.startBackend(announce(101), "GET /shops/1/app-info" to null)
        val activity = TestShop.launch().get()
        clickOk()
        assertEquals("market://details?id=com.torlanix", TestShop.startedActivities(activity).single().dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun optionalUpdateStartsTheFlexibleInAppUpdate() {
        TestShop.startBackend(announce(103), "GET /shops/1/app-config" to """{"forceWebViewList":[],"isInAppUpdateEnabled":true}""")
        val activity = TestShop.launch().get()
        // The fake reports a flexible update and is swapped in before OK, so the update flow
        // starts against it.
        activity.appUpdateManager = FakeAppUpdateManager(activity).apply { setUpdateAvailable(121, AppUpdateType.FLEXIBLE) }
        clickOk()
        assertTrue((activity.appUpdateManager as FakeAppUpdateManager).isConfirmationDialogVisible)
    }

    @Test
    fun emptyAnnouncementListClearsWhatWasShown() {
        AnnouncementSharedPreferencesHelper(app).setShown(201)
        TestShop.startBackend(noAnnouncements)
        TestShop.launch()
        assertFalse(AnnouncementSharedPreferencesHelper(app).isShown(201))
    }

    @Test
    fun forceLogoutListLogsTheMemberOut() {
        TestShop.startBackend("GET /shops/1/announcements" to """{"forceLogoutList":[{"message":"Signed in elsewhere"}]}""")
        // The member is logged in before launch so that the force-logout reply has a session to
        // end when OK is pressed.
        TestShop.logIn("M1")
        TestShop.launch()
        clickOk()
        assertFalse(LoginStatusHelper.isLogin())
    }

    @Test
    fun censoringWithForceLoginAsksToLogIn() {
        TestShop.startBackend(noAnnouncements, "GET /shops/1/app-config" to """{"forceWebViewList":[],"isCensoring":true,"isForceLogin":true}""")
        val activity = TestShop.launch().get()
        clickOk()
        // The login page must sit under the fake backend's base URL, as
        // NyRouteDestinations.toLogin builds it.
        assertEquals("${TestShop.backend.baseUrl}shops/1/login", TestShop.startedActivities(activity).single().dataString)
    }

    @Test
    fun promotionCouponForAMemberAndClosingItRunsTheNotificationPrompt() {
        // Info security on and notifications off make both prompts due. Closing the coupon shows
        // the notification prompt, and OK on that one shows the screenshot prompt.
        TestShop.startBackend(noAnnouncements, "GET /shops/1/vip-settings" to """{"IsInfoSecurityEnable":true}""")
        TestShop.logIn("M1")
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        TestShop.launch()
        assertTrue(dialogTexts().contains("Welcome gift"))
        clickOk()
        // Showing the coupon clears isFirstTimeUse, so it is not offered again.
        assertFalse(PromotionSharePreferenceHelper(app).isFirstTimeUse)
        assertTrue(dialogTexts().contains(app.getString(R.string.post_notification_request_message)))
        clickOk()
        assertTrue(dialogTexts().contains(app.getString(R.string.screenshot_request_message)))
    }

    @Test
    fun popupAdFollowsItsDailyDisplayCount() {
        TestShop.startBackend(noAnnouncements, "GET /shops/1/popup-ad" to """{"imageUrl":"file:///no/ad.png","adId":5,"displayCount":2}""")
        // The ad was already shown today with no count left, so the first launch leaves the count
        // at 0.
        val prefs = PopupAdPrefs.getInstance(app).apply {
            adId = 5
            lastShowTime = System.currentTimeMillis()
            remainingCount = 0
        }
        TestShop.launch()
        assertEquals(0, prefs.remainingCount)
        // Moving the last show back a day lets a launch start a fresh count of 2 and use one,
        // leaving 1.
        prefs.lastShowTime -= 86_400_000
        TestShop.launch()
        assertEquals(1, prefs.remainingCount)
    }

    @Test
    fun screenshotPromptShowsWhenInfoSecurityIsOn() {
        TestShop.startBackend(noAnnouncements, "GET /shops/1/vip-settings" to """{"IsInfoSecurityEnable":true}""")
        TestShop.launch()
        assertTrue(dialogTexts().contains(app.getString(R.string.screenshot_request_message)))
    }

    @Test
    fun employeeReferralCodeIsBoundOrReportsTheBoundReferee() {
        TestShop.startBackend(noAnnouncements)
        TestShop.logIn("M1")
        // A stored referral code for a logged-in member is posted with the member code. After the
        // success toast, the stored code is cleared.
        EmployeeReferralCodeInfo(app).code = "E001"
        TestShop.launch()
        assertEquals(app.getString(R.string.employee_referral_code_binding_success_new_member), ShadowToast.getTextOfLatestToast())
        assertEquals("""{"code":"E001","memberCode":"M1"}""", TestShop.backend.stored("/shops/1/referee").toString())
        assertFalse(EmployeeReferralCodeInfo(app).hasCode)

        // A failed binding for an existing member shows who the member is already bound to,
        // instead of a toast.
        TestShop.startBackend(noAnnouncements, "POST /shops/1/referee" to """{"isSuccess":false,"registerType":"Existing","refereeName":"Amy","refereeCode":"E9"}""")
        EmployeeReferralCodeInfo(app).code = "E001"
        TestShop.launch()
        assertTrue(dialogTexts().contains("You are already bound to Amy (E9)."))
    }

    @Test
    fun widgetActionOpensTheMemberBarcode() {
        TestShop.startBackend(noAnnouncements)
        TestShop.logIn("M1")
        // The widget extra names the action; here the member barcode dialog opens on launch for a
        // logged-in member.
        TestShop.launch(TestShop.launchIntent().putExtra("com.torlanix.welcomepageactivity.widget.action", "ShowMemberBarcode"))
        assertEquals(listOf(app.getString(R.string.barcode_member_title), app.getString(R.string.ok)), dialogTexts())
    }
}
