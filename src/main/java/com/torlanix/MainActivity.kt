/*
 * Hosts the app's main screen. onCreate picks one of three front ends: a native DesignCloud page,
 * a DesignCloud page inside a WebView, or the fragment layout with a toolbar and
 * ShopMainFragmentV2. It then runs one shared startup sequence. Startup popups such as
 * announcements, forced logout, ads, coupons, permission prompts, referral results and widget
 * dialogs all go through actionController. Network calls and checks mark their readiness flag and
 * queue action types, LiveData observers show the matching UI, and each popup reports back through
 * onActionCompleted. Every onResume after the first resets the controller and repeats the
 * shop-status, popup-ad, login, notification and VIP-settings checks.
 */
package com.torlanix

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.Toast

import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity

import com.designcloud.app.androiduicore.presentation.dcViewModels
import com.designcloud.app.morpheus.DesignCloudApp
import com.designcloud.app.morpheus.logger.DCLogger
import com.designcloud.app.morpheus.logger.LogLevel
import com.designcloud.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.designcloud.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.torlanix.activity.RetrofitActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.announcement.AnnouncementHelper
import com.torlanix.announcement.AnnouncementSharedPreferencesHelper
import com.torlanix.announcement.ForceLogoutHelper
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.config.DesignCloudDebugPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.menu.EmptyMenuHelper
import com.torlanix.base.menu.IMenuHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.screenshotdetect.OnBtnClickListener
import com.torlanix.base.screenshotdetect.ScreenshotRequestDialog
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.DownloadController
import com.torlanix.base.utils.addEnhancedBackPressedCallback
import com.torlanix.base.utils.datetimeformatter.TimeUtils
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.cpdl.CpdlInstallReferrerReceiver
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.referee.RefereeRegisterType
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.designcloud.DesignCloudAppProvider
import com.torlanix.designcloud.DesignCloudDebugDialog
import com.torlanix.designcloud.DesignCloudInitializer
import com.torlanix.designcloud.DesignCloudUtils
import com.torlanix.designcloud.ui.DesignCloudMainPage
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.ecoupon.helper.PromotionChecker
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.ecoupon.helper.ShopHomePresentDialog
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.memberzone.custom.CustomMemberZoneFragment
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.popupad.PopupAd
import com.torlanix.popupad.PopupAdWrapper
import com.torlanix.postnotification.PostNotificationDialog
import com.torlanix.postnotification.PostNotificationMode
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.theme.setThemedContent
import com.torlanix.trace.pager.TraceListTabFragment
import com.torlanix.utils.CookieHelper
import com.torlanix.utils.DoNothingIntentUrlHandler
import com.torlanix.utils.WidgetAction
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.wallet.WalletLauncherStore
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.nywebview.back.WebViewBackHandler
import com.torlanix.web.nywebview.designcloud.DCWebViewUtils
import com.torlanix.web.nywebview.designcloud.LegacyDcWebView
import com.payments91app.sdk.wallet.StoredValueIdType
import com.tbruyelle.rxpermissions2.RxPermissions

import java.lang.ref.WeakReference

class MainActivity :
    RetrofitActivity(),
    MainPageActionControlListener {

    /**
     * Lazy, so the checker is built only when the app-disable event first arrives, long after the
     * activity exists.
     */
    private val appStatusChecker by lazy { AppStatusChecker(this) }

    /**
     * These three are assigned at the top of onCreate before anything reads them. Touching them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: TorlaNixSharedPrefs
    lateinit var actionController: MainActivityActionController
    lateinit var permissionHelper: PermissionHelperV2

    /**
     * Stays null until onCreateOptionsMenu runs, so the safe call in onResume skips updateMenu
     * when no menu exists yet.
     */
    var menuHelper: IMenuHelper? = null
    private val backPressHelper = BackPressHelper()

    /**
     * Set to true when the ForceLogin action is queued on the first resume. It returns to false
     * only in the last callback given to DialogUtils.showForceLoginDialog, which lets later
     * resumes skip or redo the promotion check.
     */
    var loginDialogShown = false
    var announcementHelper: AnnouncementHelper? = null
    var forceLogoutHelper: ForceLogoutHelper? = null
    /**
     * The callback marks promotion ready whatever the result. Only a result other than NoResult
     * queues a Coupon action and hands the result to the controller. check() is called only from
     * checkLoginCookie, and onPause cancels it.
     */
    private val promotionChecker by lazy {
        PromotionChecker(PromotionSharePreferenceHelper(this)) { result ->
            actionController.setPromotionReady(true)
            if (result !is PromotionCheckResult.NoResult) {
                actionController.addAction(MainActivityActionController.MainPageActionType.Coupon)
                actionController.setPromotionCheckResult(result)
            }
            actionController.checkAndRunAction()
        }
    }
    /**
     * Holds the ad dialog that is showing. loadPopupAd checks isVisible on it so a second ad is
     * not queued over a visible one.
     */
    var popupAd: PopupAd? = null
    /**
     * Both flags start false and are reloaded from prefs: this one in checkNotificationPermission,
     * the next in loadVipMemberSettings. The observers then flip them to true, so each prompt is
     * shown at most once per activity.
     */
    var notificationPermissionRequested = false
    var screenshotDetectPermissionRequested = false

    /**
     * true only during the first onResume. It decides whether the controller is reset and whether
     * a forced login may be queued.
     */
    private var isFirstResume = true

    private val repo = MainActivityRepo()

    /**
     * The store is built with this activity during field initialisation. The launcher itself is
     * fetched lazily, on first use, by createWalletLauncher.
     */
    private val walletLauncherStore: WalletLauncherStore = WalletLauncherActivityStore(this)
    private val walletLauncher by lazy { createWalletLauncher(this) }

    private val memberCardViewModel: CmsMemberCardViewModel by viewModels()

    /**
     * One controller is shared by webViewBackHandler, LegacyDcWebView and the floating toolbox's
     * scroll-to-top, so back and scroll commands reach the same WebView.
     */
    private val webController = NyWebController()

    /**
     * Built during field initialisation with the activity's dispatcher. Its callback is added to
     * the dispatcher only when the WebView page's setup callback runs in openDCHomePageViaWebView.
     */
    val webViewBackHandler = WebViewBackHandler(
        webController,
        onBackPressedDispatcher,
    )

    /**
     * Passed to both DesignCloud page variants. registerPlatformActions posts
     * ShowBarcodePopupAfterLogin to it before sending the user to login.
     */
    private val deferredEventService = DeferredEventService()

    /**
     * Assigned only by the two DesignCloud open paths. In the fragment layout it stays null and
     * every onScroll call becomes a no-op.
     */
    private var scrollDetector: ScrollDetector? = null

    // Kept so that they can be unregistered in onDestroy()
    private var showWalletAction: ShowWalletAction? = null
    private var showMemberCardPopupAction: ShowMemberCardPopupAction? = null

    private fun createWalletLauncher(activity: MainActivity): WalletLauncher = activity.walletLauncherStore.launcher

    /**
     * Registered only in the non-DesignCloud path of onCreate. The checks run in this order: pop
     * the back stack if it has entries, else ask a fragment handler, else go back to the shop
     * home, else confirm exit. For example, a product fragment in content_frame with an empty back
     * stack and no handler is replaced by ShopMainFragmentV2 instead of closing the app.
     */
    private fun handleBackPress(callback: EnhancedBackPressedCallback) {
        val contentFrameFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        val backStackEntryCount = supportFragmentManager.backStackEntryCount

        // Searches every fragment the manager holds, not just content_frame, and uses the first
        // one that implements BackPressedHandler.
        val backPressedHandler = supportFragmentManager.fragments
            .filterIsInstance<BackPressedHandler>()
            .firstOrNull()

        when {
            backStackEntryCount > 0 -> callback.performDefaultBackPressed()
            backPressedHandler != null -> {
                val handled = backPressedHandler.onBackPressed()
                if (!handled) callback.performDefaultBackPressed()
            }
            // Only the four home-tab fragments fall through to the exit confirmation. Any other
            // fragment in content_frame sends the user to the shop home first.
            contentFrameFragment !is ShopMainFragmentV2 &&
                contentFrameFragment !is TraceListTabFragment &&
                contentFrameFragment !is MemberZoneFragmentV3 &&
                contentFrameFragment !is CustomMemberZoneFragment -> {
                FragmentNavigator.newBuilder()
                    .setFragment(ShopMainFragmentV2())
                    .setContainerId(R.id.content_frame)
                    .commit(this)
            }
            else -> backPressHelper.confirmExit(this) { callback.finishActivity() }
        }
    }

    /**
     * The runtime notification prompt exists only on Android 13 (TIRAMISU) and later. On older
     * versions the action is completed at once so the queue is not left waiting.
     */
    private fun showNotificationPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val dialog = PostNotificationDialog()
            // With back and outside taps disabled, the dismiss callback is the point where the
            // queued action is reported done.
            dialog.isCancelable = false
            dialog.setMode(PostNotificationMode.REQUEST)
            dialog.setOnAllowBtnClickListener {
                // The success lambda stores the "requested" flag again. The observer has already
                // stored it before opening this dialog.
                permissionHelper.request(
                    this@MainActivity,
                    {
                        savePostNotificationRequested()
                    },
                    *PermissionHelperV2.getNotificationRuntimePermission(),
                )
            }
            dialog.setOnDismissCallback {
                actionController.onActionCompleted()
            }
            dialog.show(supportFragmentManager, "postNotificationDialog")
        } else {
            actionController.onActionCompleted()
        }
    }

    /**
     * Both buttons record that the prompt was shown; the positive one also asks for the
     * read-images permission. Completion is reported only from the dismiss callback.
     */
    private fun showScreenshotDetectionDialog() {
        val dialog = ScreenshotRequestDialog()
        dialog.isCancelable = false
        dialog.setOnDismissCallback {
            actionController.onActionCompleted()
        }
        dialog.setOnBtnClickListener(object : OnBtnClickListener {
            override fun onPositiveClick() {
                permissionHelper.request(
                    this@MainActivity,
                    {
                        saveScreenshotDetectRequested()
                    },
                    *PermissionHelperV2.getReadMediaImagesPermission(),
                )
            }

            override fun onNegativeClick() {
                saveScreenshotDetectRequested()
            }
        })
        dialog.show(supportFragmentManager, "screenshotRequestDialog")
    }

    private fun savePostNotificationRequested() {
        // This key must match the one read in checkNotificationPermission, or the prompt will be
        // offered again on every launch.
        prefs.edit {
            putBoolean("com.torlanix.reuqest.post.notification.permission", true)
        }
    }

    private fun saveScreenshotDetectRequested() {
        // This key must match the one read in loadVipMemberSettings.
        prefs.edit {
            putBoolean("com.torlanix.reuqest.screenshot.detect.permission", true)
        }
    }

    /**
     * Shared startup for both front ends. When isDesignCloudEnable is false it also puts
     * ShopMainFragmentV2 into content_frame. It registers the observers, then settles the widget
     * and referral readiness flags, and starts the announcement, static-setting, push-profile and
     * LINE requests.
     */
    private fun setupInitProcess(
        savedInstanceState: Bundle?,
        isDesignCloudEnable: Boolean,
    ) {
        // The flag is written before the check starts, so the install-referrer check runs at most
        // once per stored prefs, even if it fails.
        if (prefs.isInstallReferrerChecked == false) {
            prefs.isInstallReferrerChecked = true
            checkInstallReferrer()
        }
        // Observers must be attached before handleWidgetAction calls checkAndRunAction, or events
        // raised by that call would have no listener.
        observeActionEvents()
        handleWidgetAction()
        AnalyticsManager.getInstance().sendAppOpenEvent()

        // Runs only on a fresh creation. After a recreation the fragment manager restores
        // content_frame, and the intent was already handled.
        if (savedInstanceState == null) {
            val doNothingIntentUrlHandler = DoNothingIntentUrlHandler()
            val walletIntentUrlHandler = WalletIntentUrlHandler(walletLauncher)

            NyBottomNavigationViewUtils.setWalletLauncher(this, walletLauncher)
            // The returned flag is true when the intent carried a URI. It decides below whether
            // the employee-referral check is skipped.
            val hasUri = IntentTargetHelperV2(WeakReference(this)).handleIntent(
                intent,
                doNothingIntentUrlHandler,
                walletIntentUrlHandler,
            )

            walletLauncher.setLoadingListener {
                when (it) {
                    true -> showLoading()
                    false -> hideLoading()
                }
            }

            resetPromotionCheck()

            // A MainActivity that is not the task root closes itself here. The return also skips
            // the rest of this method, including the announcement and push-profile requests.
            if (!isTaskRoot) {
                finish()
                return
            }

            if (!isDesignCloudEnable) {
                showShopMainFragment()
            }

            // When a URI was handled, the referral step is marked ready without calling the
            // server.
            if (hasUri) {
                actionController.setEmployeeReferralReady(true)
                actionController.checkAndRunAction()
            } else {
                checkEmployeeReferralCode()
            }
        }

        ShoppingCartCountHelper.refresh(null)

        val idManager = IdManager()
        if (idManager.isIdReady) {
            // Defaults to 0 when nothing has been stored. With 0, every push switch is turned on
            // and the profile is sent. With a stored 120 and an installed 121, the profile is sent
            // back unchanged. With a stored 121, only the stored value is rewritten.
            val lastUpgradedAppVersion =
                prefs.getInt("lastUpgradedAppVersion", 0)

            try {
                val packageVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                if (lastUpgradedAppVersion <= 0 || lastUpgradedAppVersion < packageVersionCode) {
                    // The version is saved only in onNext, after the update call succeeds. A
                    // failed update is therefore retried on the next startup.
                    addDisposable(
                        TorlaNixApiClientV2.getNotifyProfile(idManager.id)
                            .flatMap {
                                // Turn on every push setting when no upgrade has been recorded yet
                                if (lastUpgradedAppVersion <= 0) {
                                    // This mutates the fetched profile in place before flatMap
                                    // passes it to updateNotifyProfile.
                                    it.Data.APPPushProfileList.forEach { profile ->
                                        profile.switchValue = true
                                    }
                                }

                                TorlaNixApiClientV2.updateNotifyProfile(it)
                            }
                            .subscribeWith(object : NySubscriber<ReturnCode>() {
                                override fun onNext(returnCode: ReturnCode) {
                                    prefs.edit {
                                        putInt(
                                            "lastUpgradedAppVersion",
                                            packageVersionCode,
                                        )
                                    }
                                }
                            }),
                    )
                } else {
                    // The stored value is set to the installed version even when it was higher, so
                    // a stored 125 with 121 installed becomes 121.
                    prefs.edit {
                        putInt(
                            "lastUpgradedAppVersion",
                            packageVersionCode,
                        )
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        // The announcement flag is set only inside onNext, once the response has arrived.
        addDisposable(
            repo.getAnnouncements(NyConfigV2.shopId, appVersionName, LoginStatusHelper.isLogin())
                .subscribeWith(object : NySubscriber<AnnouncementWrapper>() {
                    override fun onNext(announcementWrapper: AnnouncementWrapper) {
                        actionController.setAnnouncementReady(true)

                        // The helper's callback queues an Announcement action only when it reports
                        // true. An empty list wipes any stored announcement state.
                        if (announcementWrapper.announcementList.isNotEmpty()) {
                            announcementHelper = AnnouncementHelper(this@MainActivity, actionController) {
                                if (it) {
                                    actionController.addAction(MainActivityActionController.MainPageActionType.Announcement)
                                }
                            }
                            // Shows the list starting from its first element, index 0.
                            announcementHelper?.showAnnouncements(announcementWrapper.announcementList, 0)
                        } else {
                            AnnouncementSharedPreferencesHelper(this@MainActivity).clear()
                        }

                        // Same pattern as announcements: the helper receives the login manager,
                        // and its callback queues ForceLogout when it reports true.
                        if (announcementWrapper.forceLogoutList.isNotEmpty()) {
                            forceLogoutHelper = ForceLogoutHelper(
                                this@MainActivity, ModuleProvider.getInstance().loginManager, actionController
                            ) {
                                if (it) {
                                    actionController.addAction(MainActivityActionController.MainPageActionType.ForceLogout)
                                }
                            }
                            forceLogoutHelper?.checkForceLogout(announcementWrapper.forceLogoutList)
                        }

                        // Called after both helpers are set up, so actions they queued
                        // synchronously are already in the controller.
                        actionController.checkAndRunAction()
                    }
                }),
        )

        addDisposable(
            repo.getShopStaticSetting(
                NyConfigV2.shopId,
                "AppFirstDownload",
                "IsDisplay",
            )
                .subscribeWith(
                    object : NySubscriber<ShopStaticSettingByGroupNameKeyResponse?>() {
                        override fun onNext(it: ShopStaticSettingByGroupNameKeyResponse?) {
                            // isHidden is true only when the value is exactly "0". A null
                            // response, null data or null value counts as not hidden. For example,
                            // "1" or a missing value stores true for first-download display.
                            val isHidden = it?.data?.value?.let { value ->
                                value == "0"
                            } ?: false
                            PromotionSharePreferenceHelper(this@MainActivity).setFirstDownloadDisplay(!isHidden)
                        }
                    },
                ),
        )

        val lineFrInfo = LineFrInfo(this)
        val lineFrScriptString = lineFrInfo.content
        // The stored script is cleared before the request is sent, so each script is sent at most
        // once even if the call fails. The response is ignored.
        if (lineFrScriptString.isNotEmpty()) {
            lineFrInfo.clear()
            addDisposable(
                repo.sendLineFrInfo(NyConfigV2.shopId, lineFrScriptString)
                    .subscribeWith(object : NySubscriber<Any?>() {
                        override fun onNext(t: Any?) {
                        }
                    }),
            )
        }
    }

    /**
     * Connects each controller event to the UI that handles it. Handlers that finish at once, such
     * as a successful referral toast or an already-seen screenshot prompt, report completion
     * themselves. The others report it from dialog callbacks or close listeners.
     */
    fun observeActionEvents() {
        // CMSMemberCardView status change action and show wallet view action observer
        memberCardViewModel.showStoredValueEvent.observe(this) { storedValueId ->
            if (storedValueId != null) {
                walletLauncher.start(
                    WalletPageType.StoredValue(
                        storedValueId,
                        StoredValueIdType.MembershipCard,
                    ),
                    true,
                    NyConfigV2.walletToken,
                )
            }
        }

        actionController.showAppDisablePopupEvent.observe(this) {
            appStatusChecker.showAppDisablePopup()
        }

        // The event is destructured as (dialogType, message), in that component order.
        actionController.showAnnouncementEvent.observe(this) { (dialogType, message) ->
            showAnnouncement(
                message,
                dialogType,
            )
        }

        actionController.showForceLogoutEvent.observe(this) { (message) ->
            forceLogoutHelper?.showForceLogoutDialog(message)
        }

        actionController.showForceLoginEvent.observe(this) {
            showForceLoginDialog()
        }

        actionController.showPromotionEvent.observe(this) {
            if (it != null) {
                ShopHomePresentDialog(this).show(it)
            }
        }

        // Before showing, the ad's id and the current time are stored and one view is taken off
        // remainingCount. With displayCount 3, the first show leaves 2. Closing the ad completes
        // the action.
        actionController.showAdEvent.observe(this) { (ad) ->
            PopupAdPrefs.getInstance(this).apply {
                adId = ad.adId
                lastShowTime = System.currentTimeMillis()
                remainingCount = remainingCount - 1
            }
            popupAd = PopupAd.newInstance(ad)?.apply {
                setOnCloseListener {
                    onPopupAdDismissed()
                }
            }
            popupAd?.show(supportFragmentManager, "")
        }

        // The flag is saved before the dialog opens, so the prompt is not queued again on later
        // launches even if the app is killed while it is showing.
        actionController.notificationPermissionEvent.observe(this) {
            if (!notificationPermissionRequested) {
                notificationPermissionRequested = true
                savePostNotificationRequested()
                showNotificationPermissionDialog()
            }
        }

        actionController.screenshotDetectionPermissionDialogEvent.observe(this) {
            if (!screenshotDetectPermissionRequested) {
                screenshotDetectPermissionRequested = true
                saveScreenshotDetectRequested()
                showScreenshotDetectionDialog()
            } else {
                // This prompt was already shown in this activity, so the queued action is
                // completed without UI and the queue can go on.
                actionController.onActionCompleted()
            }
        }

        // On success a toast is shown, worded by registerType, and the action completes at once.
        // On failure the existing referee's name and code fill the message, and the action
        // completes from the dialog's callback.
        actionController.employeeReferralCodeBindingPopupEvent.observe(this) { (wrapper) ->
            if (wrapper.isSuccess) {
                if (wrapper.registerType == RefereeRegisterType.New) {
                    Toast.makeText(
                        this,
                        getString(R.string.employee_referral_code_binding_success_new_member),
                        Toast.LENGTH_LONG,
                    )
                        .show()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.referee_binding_succeed_title),
                        Toast.LENGTH_LONG,
                    )
                        .show()
                }
                actionController.onActionCompleted()
            } else {
                DialogUtils.showMessageDialog(
                    this@MainActivity,
                    getString(
                        R.string.employee_referral_code_member_already_bounded,
                        wrapper.refereeName,
                        wrapper.refereeCode,
                    ),
                    {
                        actionController.onActionCompleted()
                    },
                    null,
                )
            }
        }

        // The widget action was stored by handleWidgetAction. The member barcode is shown without
        // extra info; the invoice-carrier view gets a null second argument.
        actionController.widgetActionDialogEvent.observe(this) { (action) ->
            when (action) {
                WidgetAction.ShowMemberBarcode -> {
                    GenerateBarCodeHelper().apply {
                        setShowExtraInfo(false)
                        showMemberBarcode(this@MainActivity)
                    }
                }
                WidgetAction.SetInvoiceCarrier -> {
                    GenerateBarCodeHelper().showInvoiceCarrier(this, null)
                }
            }
        }
    }

    /**
     * Clears the scaffold body, registers platform actions, and builds the page view model from
     * homePagePath. The view model's scroll offsets feed scrollDetector, which drives the floating
     * toolbox. The toolbox's scroll-to-top calls back into the view model.
     */
    private fun openDCHomePage(
        designCloudApp: DesignCloudApp,
        homePagePath: String,
    ) {
        designCloudApp.appGlobal.cleanScaffoldBody()
        registerPlatformActions(this)

        // The last argument is this activity's hashCode as a string, so each activity instance
        // passes a different value.
        val appPageViewModel = dcViewModels(
            this,
            designCloudApp,
            homePagePath,
            this.hashCode().toString(),
        )
        appPageViewModel.setPageScrollManager {
            scrollDetector?.onScroll(it.value)
        }

        val fab = FloatingToolbox(this).apply {
            val prefs = DesignCloudDebugPrefs(context)
            // The hidden long-press that opens the DesignCloud debug dialog is wired only when the
            // debug menu is enabled in DesignCloudDebugPrefs.
            if (prefs.isDebugMenuEnabled) {
                setHiddenLongClickListener {
                    DesignCloudDebugDialog(context).show()
                }
            }
            setOnScrollToTopListener(
                object : OnScrollToTopListener {
                    override fun onScrollToTop() {
                        appPageViewModel.scrollToTop()
                    }
                },
            )
        }

        scrollDetector = ScrollDetector(fab)

        setThemedContent(this) {
            DesignCloudMainPage(
                walletLauncher,
                appPageViewModel,
                fab,
                deferredEventService,
            )

            // Runs once when the composition starts and sends offset 0, so the toolbox starts in
            // its at-top state.
            LaunchedEffect(Unit) {
                scrollDetector?.onScroll(0)
            }
        }
    }

    /**
     * Loads the DesignCloud home page in a WebView. No separator is added between domain and path,
     * so homePagePath must start with "/".
     */
    private fun openDCHomePageViaWebView(
        designCloudApp: DesignCloudApp,
        homePagePath: String,
    ) {
        val domain = designCloudApp.appGlobal.currentDomain
        val homePageUrl = "https://$domain$homePagePath"

        val cookieProcessor = WebViewCookieProcessor(this)
        val scaffoldFloatingToolbox = FloatingToolbox(this).apply {
            setOnScrollToTopListener(object : OnScrollToTopListener {
                override fun onScrollToTop() {
                    webController.goTop()
                }
            })
        }
        scrollDetector = ScrollDetector(scaffoldFloatingToolbox)

        setThemedContent(this) {
            LegacyDcWebView(
                deferredEventService,
                webController,
                true,
                walletLauncher,
                cookieProcessor,
                scaffoldFloatingToolbox,
                {
                    // Back handling is wired only once the WebView's setup callback runs. Back
                    // first tries webController.goBack, and the callback joins the dispatcher at
                    // this point.
                    webViewBackHandler.setBackAction(webController::goBack)
                    onBackPressedDispatcher.addCallback(webViewBackHandler.callback)
                    DCWebViewUtils.loadHomePage(
                        this@MainActivity,
                        webController,
                        cookieProcessor,
                        homePageUrl,
                        walletLauncher,
                        deferredEventService,
                    )
                },
                {
                    // The WebView's own back request is sent through the dispatcher, so registered
                    // callbacks, including webViewBackHandler, get it in their normal order.
                    onBackPressedDispatcher.onBackPressed()
                },
            )

            LaunchedEffect(Unit) {
                scrollDetector?.onScroll(0)
            }
        }
    }

    /**
     * With no extras the widget step is marked ready at once. Otherwise a non-empty widget extra
     * queues a BarcodeDialog action. The extra must be the exact name of a WidgetAction constant,
     * because valueOf throws on any other string.
     */
    private fun handleWidgetAction() {
        if (intent.extras == null) {
            actionController.setWidgetActionReady(true)
            actionController.checkAndRunAction()
            return
        }

        val widgetAction = intent.extras?.getString("com.torlanix.welcomepageactivity.widget.action", "")
        if (!widgetAction.isNullOrEmpty()) {
            actionController.setWidgetAction(WidgetAction.valueOf(widgetAction))
            actionController.addAction(MainActivityActionController.MainPageActionType.BarcodeDialog)
        }

        actionController.setWidgetActionReady(true)
        actionController.checkAndRunAction()
    }

    /**
     * Both actions are kept in fields so unregisterPlatformActions can remove the same instances.
     * Only openDCHomePage calls this.
     */
    private fun registerPlatformActions(context: Context) {
        showWalletAction = ShowWalletAction {
            walletLauncher.start(
                WalletPageType.StoredValue(
                    null,
                    StoredValueIdType.MembershipCard,
                ),
            )
        }
        showWalletAction?.let {
            DesignCloudAppProvider.getApp().platformEventCenter.registerAction(it)
        }
        showMemberCardPopupAction = ShowMemberCardPopupAction {
            // When logged out, a barcode popup is queued in deferredEventService before the login
            // route opens, so it can be shown after login.
            if (LoginStatusHelper.isLogin()) {
                GenerateBarCodeHelper().apply {
                    // The cast works because the only caller passes this activity.
                    showMemberBarcode(context as FragmentActivity)
                }
            } else {
                deferredEventService.post(Event.ShowBarcodePopupAfterLogin)
                NyRouteDestinations.toLogin().navigate(context)
            }
        }
        showMemberCardPopupAction?.let { action ->
            DesignCloudAppProvider.getApp().platformEventCenter.registerAction(action)
        }
    }

    /**
     * When the fields are null, as in the non-DesignCloud and WebView paths, nothing is
     * unregistered.
     */
    private fun unregisterPlatformActions() {
        showWalletAction?.let { action ->
            DesignCloudAppProvider.getApp().platformEventCenter.unregisterAction(action)
        }
        showMemberCardPopupAction?.let { action ->
            DesignCloudAppProvider.getApp().platformEventCenter.unregisterAction(action)
        }
    }

    private fun showShopMainFragment() {
        val fragment = ShopMainFragmentV2()
        // commitAllowingStateLoss followed by executePendingTransactions attaches the fragment
        // right away, before setupInitProcess goes on.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    override fun getElevation(): Elevation {
        return Elevation.LevelZero
    }

    /**
     * The server is called only when the user is logged in and a referral code is stored.
     * Otherwise the step is marked ready at once. On error the step is marked ready but the code
     * is kept, so it is tried again on a later startup.
     */
    private fun checkEmployeeReferralCode() {
        val info = EmployeeReferralCodeInfo(this)

        if (LoginStatusHelper.isLogin() && info.hasCode) {
            addDisposable(repo.insertReferee(info, NySetting(this).memberCode, NyConfigV2.shopId)
                .subscribeWith(object : NySubscriber<RefereeInsertWrapper?>() {
                    override fun onNext(it: RefereeInsertWrapper?) {
                        it?.let {
                            // Referee name and code are saved only when both are non-empty. The
                            // action is queued either way, and its observer shows a success toast
                            // or an already-bound message.
                            if (it.refereeName.isNotEmpty() && it.refereeCode.isNotEmpty()) {
                                val setting = NySetting(this@MainActivity)
                                setting.setRefereeName(it.refereeName)
                                setting.setRefereeCode(it.refereeCode)
                            }

                            actionController.setEmployeeReferralReady(true)
                            actionController.setRefereeInsertWrapper(it)
                            actionController.addAction(MainActivityActionController.MainPageActionType.EmployeeReferralCode)
                            actionController.checkAndRunAction()

                            // Cleared after the action is queued, so a successful response uses
                            // the stored code only once.
                            info.clear()
                        }
                    }

                    override fun onError(t: Throwable) {
                        actionController.setEmployeeReferralReady(true)
                        actionController.checkAndRunAction()
                    }
                }))
        } else {
            actionController.setEmployeeReferralReady(true)
            actionController.checkAndRunAction()
        }
    }

    private fun checkInstallReferrer() {
        CpdlInstallReferrerReceiver(this).start()
    }

    /**
     * Marks the step ready first, then reloads the requested flag from prefs. The
     * NotificationPermission action is queued only when notifications are off and the prompt was
     * never shown. checkAndRunAction is left to onResume.
     */
    private fun checkNotificationPermission() {
        actionController.setNotificationPermissionReady(true)
        notificationPermissionRequested = prefs.getBoolean(
            "com.torlanix.reuqest.post.notification.permission",
            false,
        )
        val isPostNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()

        if (!isPostNotificationsEnabled && !notificationPermissionRequested) {
            actionController.addAction(MainActivityActionController.MainPageActionType.NotificationPermission)
        }
    }

    /**
     * Relies on screenshotDetectPermissionRequested having just been reloaded by
     * loadVipMemberSettings. The action is queued only when the prompt was never shown and the
     * permission is not granted.
     */
    private fun checkScreenshotPermission() {
        val isGranted = permissionHelper.isGranted(*PermissionHelperV2.getReadMediaImagesPermission())
        if (!isScreenshotDetectPermissionRequested() && !isGranted) {
            actionController.addAction(MainActivityActionController.MainPageActionType.ScreenshotDetect)
        }
    }

    /**
     * Starts Play's flexible update flow only when an update is available or already in progress
     * and the flexible type is allowed. If the info lookup fails, the store page opens instead.
     */
    private fun checkInAppUpdate() {
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()

        // Checks that the update flow is allowed before calling startUpdateFlowForResult()
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                this@MainActivity,
                                108,
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            .addOnFailureListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            }
    }

    /**
     * A null response leaves the config untouched and turns info security off. Otherwise
     * membership card, stored value, wallet, stamp point and the full settings JSON are copied
     * into NyConfigV2. Both outcomes mark the step ready.
     */
    private fun loadVipMemberSettings() {
        addDisposable(repo.getVipMemberDisplaySettings().subscribeWith(object : NySubscriber<VIPMemberDisplaySettingsData?>() {
            override fun onNext(it: VIPMemberDisplaySettingsData?) {
                val isInfoSecuritySwitchOn = it?.let {
                    NyConfigV2.run {
                        setMembershipCardEnabled(it.isEnableMembershipCard)
                        setStoredValueEnabled(it.isEnableStoredValue)
                        setWalletSettingData(it.walletSettingData)
                        setStampPointEnabled(it.isEnableStampPoint)
                        setVipMemberDisplaySettings(Gson().toJson(it))
                    }
                    it.IsInfoSecurityEnable
                } ?: false

                NyConfigV2.setInfoSecurityEnabled(isInfoSecuritySwitchOn)
                // The screenshot prompt is considered only when info security is on.
                if (isInfoSecuritySwitchOn) {
                    screenshotDetectPermissionRequested =
                        prefs.getBoolean("com.torlanix.reuqest.screenshot.detect.permission", false)
                    checkScreenshotPermission()
                }

                actionController.setVipMemberSettingsReady(true)
                actionController.checkAndRunAction()
            }

            override fun onError(t: Throwable) {
                actionController.setVipMemberSettingsReady(true)
                actionController.checkAndRunAction()
            }
        }))
    }

    /**
     * Decides whether the popup ad is shown. With displayCount 2 and a new adId, the count becomes
     * 2 and the ad shows, leaving 1. A later resume that day shows it again, leaving 0. The next
     * resume that day skips it. On a new day the count resets to 2.
     */
    private fun loadPopupAd() {
        addDisposable(
            repo.getPopupAd().subscribeWith(object : NySubscriber<PopupAdWrapper>() {
                override fun onNext(popupAdWrapper: PopupAdWrapper) {
                    actionController.setPopupAdReady(true)
                    val prefs = PopupAdPrefs.getInstance(this@MainActivity)
                    // A visible ad, or an empty imageUrl, blocks a new one whatever the stored
                    // counters say.
                    val isLoadAd = if (popupAd?.isVisible != true) {
                        if (popupAdWrapper.imageUrl.isNotEmpty()) {
                            if (prefs.adId == popupAdWrapper.adId) {
                                if (TimeUtils.isNotToday(prefs.lastShowTime)) {
                                    prefs.remainingCount = popupAdWrapper.displayCount
                                    true
                                } else {
                                    prefs.remainingCount > 0
                                }
                            } else {
                                prefs.remainingCount = popupAdWrapper.displayCount
                                true
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }

                    val dcInitInfo = DesignCloudAppProvider.getInitInfo()
                    // Even an eligible ad is not queued when DesignCloud reports a home page. The
                    // count reset above has already been saved.
                    val existHomePage = dcInitInfo?.homePageMeta?.existHomePage ?: false

                    if (isLoadAd && !existHomePage) {
                        actionController.setPopupAdWrapper(popupAdWrapper)
                        actionController.addAction(MainActivityActionController.MainPageActionType.Ad)
                    }
                    actionController.checkAndRunAction()
                }

                override fun onError(t: Throwable) {
                    actionController.setPopupAdReady(true)
                    actionController.checkAndRunAction()
                }
            }),
        )
    }

    private fun onPopupAdDismissed() {
        actionController.onActionCompleted()
    }

    /**
     * prefs, actionController and permissionHelper must be created before either branch, because
     * setupInitProcess and the observers use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        prefs = TorlaNixSharedPrefs(this)
        actionController = MainActivityActionController()
        permissionHelper = PermissionHelperV2(RxPermissions(this))

        val dcInitInfo = DesignCloudAppProvider.getInitInfo()
        val homePagePath = dcInitInfo?.homePageMeta?.homePagePath
        // DesignCloud is used only when its init info is available and the home-page path is not
        // blank. Any other case falls back to the fragment layout.
        if (dcInitInfo?.isAvailable == true && !homePagePath.isNullOrBlank()) {
            val dcApp = DesignCloudAppProvider.getApp()
            // WEBVIEW and NATIVE force one renderer. DEFAULT lets
            // DesignCloudUtils.shouldOpenWebView decide from the app, app version, path and the
            // force-WebView list.
            when (DesignCloudDebugPrefs.OpenMode.valueOf(NyConfigV2.designCloudOpenMode)) {
                DesignCloudDebugPrefs.OpenMode.WEBVIEW -> {
                    openDCHomePageViaWebView(dcApp, homePagePath)
                }
                DesignCloudDebugPrefs.OpenMode.NATIVE -> {
                    openDCHomePage(dcApp, homePagePath)
                }
                DesignCloudDebugPrefs.OpenMode.DEFAULT -> {
                    val forceWebViewList = NyConfigV2.appConfig.forceWebViewList
                    if (DesignCloudUtils.shouldOpenWebView(dcApp, NyConfigV2.appVersion, homePagePath, forceWebViewList)) {
                        openDCHomePageViaWebView(dcApp, homePagePath)
                    } else {
                        openDCHomePage(dcApp, homePagePath)
                    }
                }
            }

            setupInitProcess(savedInstanceState, true)
        } else {
            DCLogger.log(LogLevel.Debug) { "DesignCloud is unavailable cause dcInitInfo = $dcInitInfo" }
            addEnhancedBackPressedCallback(this, ::handleBackPress)
            setContentView(R.layout.activity_main)
            val toolbar = findToolbar(R.id.activity_main_toolbar)
            // Removes the toolbar's start inset while keeping its end inset.
            toolbar.setContentInsetStartWithNavigation(0)
            toolbar.setContentInsetsRelative(0, toolbar.contentInsetEnd)
            setSupportActionBar(toolbar)
            setupInitProcess(savedInstanceState, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Installs a menu helper for the options menu and returns true so the menu is displayed;
        // onResume calls updateMenu on it.
        menuHelper = EmptyMenuHelper(menu)
        return true
    }

    /**
     * Removes the DesignCloud platform actions registered by this activity and resets the shared
     * sidebar state.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterPlatformActions()
        ResettableSidebarStatus.getInstance().reset()
    }

    override fun onPause() {
        // Cancelled before super.onPause. A new check can start only through checkLoginCookie on
        // the next resume.
        promotionChecker.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // When DesignCloud needs a restart, the welcome page opens in a cleared task, and the
        // return skips every check below.
        if (DesignCloudAppProvider.isRestartRequired()) {
            val intent = Intent(this, WelcomePageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            return
        }
        DesignCloudInitializer.checkUpdate(this)

        // The controller starts over on every resume except the first, so popups are checked again
        // on each return to the screen.
        if (!isFirstResume) {
            actionController.reset()
        }

        addDisposable(repo.getShopStatus(NyConfigV2.shopId, "Android").subscribeWith(object : NySubscriber<ShopStatus>() {
            override fun onNext(shopStatus: ShopStatus) {
                actionController.setShopStatusReady(true)

                if (!shopStatus.IsEnable) {
                    actionController.addAction(MainActivityActionController.MainPageActionType.AppDisable)
                }

                actionController.checkAndRunAction()
            }
        }))

        loadPopupAd()
        menuHelper?.updateMenu()

        // First resume with censoring and forced login on: queue ForceLogin and mark promotion
        // ready without checking. Otherwise, if no login dialog is pending, run the cookie-based
        // promotion check. If a dialog is pending, mark promotion ready without a check.
        if (isFirstResume && CensorHelper.getInstance().isCensoring && CensorHelper.getInstance()
                .isForceLogin && !loginDialogShown
        ) {
            loginDialogShown = true
            actionController.setForceLoginReady(true)
            actionController.setPromotionReady(true)
            actionController.addAction(MainActivityActionController.MainPageActionType.ForceLogin)
        } else if (!loginDialogShown) {
            actionController.setForceLoginReady(true)
            checkLoginCookie()
        } else {
            actionController.setPromotionReady(true)
        }

        checkNotificationPermission()
        loadVipMemberSettings()

        // Called once more after the synchronous checks above queued their actions. Network
        // results call it again when they arrive.
        actionController.checkAndRunAction()

        isFirstResume = false
    }

    /**
     * With a login cookie, the promotion checker's callback later marks the step ready. Without
     * one, it is marked ready here.
     */
    private fun checkLoginCookie() {
        if (CookieHelper.hasLoginCookie(this)) {
            promotionChecker.check()
        } else {
            actionController.setPromotionReady(true)
            actionController.checkAndRunAction()
        }
    }

    /**
     * The positive button opens login and the negative one cancels. The last callback clears
     * loginDialogShown, resets promotion readiness and re-runs the cookie check, so a login made
     * from the dialog can lead to a promotion check.
     */
    private fun showForceLoginDialog() {
        DialogUtils.showForceLoginDialog(
            this,
            { _, _ ->
                NyRouteDestinations.toLogin().navigate(this)
            },
            { dialog, _ ->
                // User cancelled the dialog.
                dialog.cancel()
            },
            {
                loginDialogShown = false
                actionController.setPromotionReady(false)
                checkLoginCookie()
            },
        )
    }

    /**
     * Uses the installed versionName and falls back to NyConfigV2.appVersion when the package
     * lookup fails or versionName is null.
     */
    private val appVersionName: String
        get() {
            var versionName = NyConfigV2.appVersion

            try {
                versionName =
                    packageManager.getPackageInfo(this.packageName, 0).versionName ?: versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // ignore
            }

            return versionName
        }

    /**
     * Called by pages through MainPageActionControlListener to report that their queued action is
     * done.
     */
    override fun onMainPageActionDone() {
        actionController.onActionCompleted()
    }

    /**
     * There is no negative button, and cancelling closes the activity. Outside Google Play the
     * download starts and the activity stays open. Otherwise the store page opens and the activity
     * finishes.
     */
    private fun showForceUpdateDialog(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        builder
            .setPositiveButton(R.string.announcement_go_update) { _, _ ->
                if (isNonGooglePlay) {
                    downloadController.startDownload()
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=$packageName")
                    startActivity(intent)
                    finish()
                }
            }
            .setTitle(R.string.announcement_fore_update_title)
            .setOnCancelListener { finish() }
            .show()
    }

    fun isScreenshotDetectPermissionRequested(): Boolean {
        return screenshotDetectPermissionRequested
    }

    /**
     * In-app update is used only for the app's own package with isInAppUpdateEnabled. Other
     * packages go to the store page. The negative button reports the action completed.
     */
    private fun showUpdateDialog(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        builder
            .setPositiveButton(R.string.announcement_go_update) { _, _ ->
                if (isNonGooglePlay) {
                    downloadController.startDownload()
                } else {
                    if (packageName == NyConfigV2.appPackageName &&
                        NyConfigV2.appConfig.isInAppUpdateEnabled
                    ) {
                        checkInAppUpdate()
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=$packageName")
                        startActivity(intent)
                    }
                }
            }
            .setNegativeButton(R.string.ecoupon_dialog_promotion_i_know) { _, _ ->
                actionController.onActionCompleted()
            }
            .setTitle(R.string.announcement_update_title)
            .show()
    }

    /**
     * The same builder, already holding the message, is passed to whichever dialog is built. Both
     * update types load AppInfo and, on error, fall back to the package name and store flag in
     * NyConfigV2. A dialogType other than the four checked values shows nothing.
     */
    private fun showAnnouncement(message: String, dialogType: Int) {
        val builder = AlertDialog.Builder(this).setMessage(message)
        val downloadController = DownloadController(this)

        if (dialogType == 101) {
            // Force update
            addDisposable(repo.getAppInfo(NyConfigV2.shopId).subscribeWith(object : NySubscriber<AppInfo>() {
                override fun onNext(appInfo: AppInfo) {
                    showForceUpdateDialog(
                        appInfo.packageName,
                        appInfo.isNonGooglePlay,
                        builder,
                        downloadController,
                    )
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    showForceUpdateDialog(
                        NyConfigV2.appPackageName,
                        NyConfigV2.isNonGooglePlay,
                        builder,
                        downloadController,
                    )
                }
            }))
        } else if (dialogType == 103) {
            // Optional update
            addDisposable(repo.getAppInfo(NyConfigV2.shopId).subscribeWith(object : NySubscriber<AppInfo>() {
                override fun onNext(appInfo: AppInfo) {
                    showUpdateDialog(
                        appInfo.packageName,
                        appInfo.isNonGooglePlay,
                        builder,
                        downloadController,
                    )
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    showUpdateDialog(
                        NyConfigV2.appPackageName,
                        NyConfigV2.isNonGooglePlay,
                        builder,
                        downloadController,
                    )
                }
            }))
        } else if (dialogType == 105) {
            // Close the app
            builder.setPositiveButton(R.string.ok) { _, _ ->
                finish()
            }.setOnCancelListener { finish() }.setTitle(R.string.announcement_closeapp).show()
        } else if (dialogType == 201) {
            // Notice only
            builder.setPositiveButton(R.string.ok) { _, _ ->
            }.setTitle(R.string.announcement_announce).show()
        }
    }

    /**
     * When the activity was not started from the welcome page, the first-time-use flag is cleared,
     * so a launch from, say, a widget without the extra marks it false.
     */
    private fun resetPromotionCheck() {
        val helper = PromotionSharePreferenceHelper(this)
        if (!isFromWelcomePage() && helper.isFirstTimeUse) {
            helper.isFirstTimeUse = false
        }
    }

    private fun isFromWelcomePage(): Boolean {
        // The extra defaults to false when absent.
        return intent.getBooleanExtra("com.torlanix.welcomepageactivity.from.welcomepage", false)
    }
}
