/*
 * Lays out the DesignCloud page with the floating toolbox pinned bottom-right over it. It also
 * watches the host lifecycle so that a member barcode asked for before login can be shown later.
 * The observer is tied to the current lifecycle owner and removed when the composable leaves or
 * the owner changes.
 */
package com.torlanix.designcloud.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.designcloud.app.androiduicore.presentation.DcPage
import com.designcloud.app.androiduicore.presentation.DcPageViewModel
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.wallet.WalletLauncher

@Composable
fun DesignCloudMainPage(
    walletLauncher: WalletLauncher,
    pageViewModel: DcPageViewModel,
    fab: FloatingToolbox,
    deferredEventService: DeferredEventService,
) {
    // The cast throws unless the host is a FragmentActivity, which the barcode dialog needs.
    val activity = LocalContext.current as FragmentActivity
    val owner = LocalLifecycleOwner.current
    // A member card asked for before login is shown on the first resume after the user logged in.
    DisposableEffect(owner) {
        // Because of the short-circuit, consume is never called while logged out, so the event is
        // only taken once the user is logged in.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && LoginStatusHelper.isLogin() &&
                deferredEventService.consume(Event.ShowBarcodePopupAfterLogin)
            ) {
                GenerateBarCodeHelper().showMemberBarcode(activity)
            }
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    Box(Modifier.fillMaxSize()) {
        DcPage(pageViewModel, Modifier.fillMaxSize())
        // Later Box children draw on top, so the toolbox stays above the page.
        AndroidView({ fab }, Modifier.align(Alignment.BottomEnd))
    }
}
