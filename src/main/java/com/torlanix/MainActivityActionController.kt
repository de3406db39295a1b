/*
 * Coordinates the main page's start-up popups. Callers mark each of the nine Check values ready,
 * store payloads through the set methods, queue action types with addAction, and then call
 * checkAndRunAction. The chosen action is announced by setting its matching LiveData, which the
 * activity observes to show the right dialog. When that dialog is done, onActionCompleted frees
 * the single running slot and tries the next action. The ready set, the queue, the running slot
 * and the payloads are shared state, and reset empties all of them together.
 */
package com.torlanix

import androidx.lifecycle.MutableLiveData
import com.torlanix.MainActivityActionController.MainPageActionType.*
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.popupad.PopupAdWrapper
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.utils.WidgetAction
import java.util.EnumMap
import java.util.EnumSet
import java.util.TreeSet

/** Start-up actions wait for every check, then run one at a time in MainPageActionType order. */
class MainActivityActionController {

    /**
     * The declaration order is the run priority, because the queue is a TreeSet that sorts enums
     * by ordinal. Moving an entry changes which popup appears first.
     */
    enum class MainPageActionType {
        AppDisable,
        Announcement,
        ForceLogout,
        ForceLogin,
        EmployeeReferralCode,
        BarcodeDialog,
        Coupon,
        Ad,
        NotificationPermission,
        ScreenshotDetect,
    }

    /**
     * Every value here must be marked ready before anything runs, so adding a value also requires
     * a caller to set it ready, or no action ever starts.
     */
    private enum class Check {
        Promotion,
        EmployeeReferral,
        ShopStatus,
        Announcement,
        ForceLogin,
        PopupAd,
        NotificationPermission,
        VipMemberSettings,
        WidgetAction,
    }

    data class AnnouncementEvent(val dialogType: Int, val message: String)
    data class ForceLogoutEvent(val message: String)
    data class AdEvent(val ad: PopupAdWrapper)
    data class EmployeeReferralEvent(val wrapper: RefereeInsertWrapper)
    data class WidgetActionEvent(val action: WidgetAction)

    val showAppDisablePopupEvent = MutableLiveData<Unit>()
    val showAnnouncementEvent = MutableLiveData<AnnouncementEvent>()
    val showForceLogoutEvent = MutableLiveData<ForceLogoutEvent>()
    val showForceLoginEvent = MutableLiveData<Unit>()
    val showPromotionEvent = MutableLiveData<PromotionCheckResult?>()
    val showAdEvent = MutableLiveData<AdEvent>()
    val notificationPermissionEvent = MutableLiveData<Unit>()
    val screenshotDetectionPermissionDialogEvent = MutableLiveData<Unit>()
    val employeeReferralCodeBindingPopupEvent = MutableLiveData<EmployeeReferralEvent>()
    val widgetActionDialogEvent = MutableLiveData<WidgetActionEvent>()

    private val readyChecks = EnumSet.noneOf(Check::class.java)
    /**
     * Because this is a set, queuing the same type twice keeps only one entry.
     */
    private val actions = TreeSet<MainPageActionType>()
    /**
     * Holds the action whose dialog is on screen, or null when none is. Only one action runs at a
     * time.
     */
    private var runningAction: MainPageActionType? = null

    // What each queued action shows, handed over by the checks that queued it.
    private val payloads = EnumMap<MainPageActionType, Any>(MainPageActionType::class.java)

    /**
     * Passing false takes a check back out of the ready set, which blocks actions again until it
     * is set ready once more.
     */
    private fun setReady(check: Check, isReady: Boolean) {
        if (isReady) readyChecks.add(check) else readyChecks.remove(check)
    }

    fun setPromotionReady(isReady: Boolean) = setReady(Check.Promotion, isReady)
    fun setEmployeeReferralReady(isReady: Boolean) = setReady(Check.EmployeeReferral, isReady)
    fun setShopStatusReady(isReady: Boolean) = setReady(Check.ShopStatus, isReady)
    fun setAnnouncementReady(isReady: Boolean) = setReady(Check.Announcement, isReady)
    fun setForceLoginReady(isReady: Boolean) = setReady(Check.ForceLogin, isReady)
    fun setPopupAdReady(isReady: Boolean) = setReady(Check.PopupAd, isReady)
    fun setNotificationPermissionReady(isReady: Boolean) = setReady(Check.NotificationPermission, isReady)
    fun setVipMemberSettingsReady(isReady: Boolean) = setReady(Check.VipMemberSettings, isReady)
    fun setWidgetActionReady(isReady: Boolean) = setReady(Check.WidgetAction, isReady)

    fun setAnnouncement(dialogType: Int, message: String) {
        payloads[Announcement] = AnnouncementEvent(dialogType, message)
    }

    fun setForceLogoutMessage(message: String) {
        payloads[ForceLogout] = ForceLogoutEvent(message)
    }

    fun setPromotionCheckResult(result: PromotionCheckResult) {
        payloads[Coupon] = result
    }

    fun setPopupAdWrapper(wrapper: PopupAdWrapper) {
        payloads[Ad] = AdEvent(wrapper)
    }

    fun setRefereeInsertWrapper(wrapper: RefereeInsertWrapper) {
        payloads[EmployeeReferralCode] = EmployeeReferralEvent(wrapper)
    }

    /**
     * The payload is stored under BarcodeDialog, and that is the action that later posts it to
     * widgetActionDialogEvent.
     */
    fun setWidgetAction(action: WidgetAction) {
        payloads[BarcodeDialog] = WidgetActionEvent(action)
    }

    fun addAction(action: MainPageActionType) {
        actions.add(action)
    }

    fun checkAndRunAction() {
        // Returns early while another action is running, or while fewer than all nine checks are
        // ready. For example, with eight checks ready, nothing runs yet.
        if (runningAction != null || readyChecks.size < Check.values().size) return
        // pollFirst removes and returns the lowest-ordinal action. If both Coupon and AppDisable
        // are queued, AppDisable runs first and Coupon stays queued.
        val action = actions.pollFirst() ?: return
        runningAction = action
        // A payload is not removed after it is read, so it remains until it is overwritten or
        // reset is called. The casts below expect the matching set method to have been called
        // before that action is queued.
        val payload = payloads[action]
        when (action) {
            // Setting LiveData.value must happen on the main thread, so checkAndRunAction must be
            // called from the main thread.
            AppDisable -> showAppDisablePopupEvent.value = Unit
            Announcement -> showAnnouncementEvent.value = payload as AnnouncementEvent
            ForceLogout -> showForceLogoutEvent.value = payload as ForceLogoutEvent
            ForceLogin -> showForceLoginEvent.value = Unit
            EmployeeReferralCode -> employeeReferralCodeBindingPopupEvent.value = payload as EmployeeReferralEvent
            BarcodeDialog -> widgetActionDialogEvent.value = payload as WidgetActionEvent
            Coupon -> showPromotionEvent.value = payload as PromotionCheckResult
            Ad -> showAdEvent.value = payload as AdEvent
            NotificationPermission -> notificationPermissionEvent.value = Unit
            ScreenshotDetect -> screenshotDetectionPermissionDialogEvent.value = Unit
        }
    }

    /**
     * Callers must call this once their dialog closes; otherwise runningAction stays set and every
     * later action is blocked.
     */
    fun onActionCompleted() {
        runningAction = null
        checkAndRunAction()
    }

    /**
     * After a reset, every check has to be marked ready again before any action can run.
     */
    fun reset() {
        readyChecks.clear()
        actions.clear()
        runningAction = null
        payloads.clear()
    }
}
