/*
 * Opens the wallet screen with a token and a page to show, either directly or from a /wallet link.
 * WalletLauncher reports loading around its startActivity call, and WalletLauncherActivityStore
 * delays building it. WalletIntentUrlHandler turns a link's id parameter into a stored-value page.
 */
package com.torlanix.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.payments91app.sdk.wallet.StoredValueIdType
import com.payments91app.sdk.wallet.WalletActivity
import com.torlanix.base.config.NyConfigV2
import com.torlanix.utils.IntentUrlHandler

sealed class WalletPageType {
    data class StoredValue(val id: String?, val type: StoredValueIdType) : WalletPageType()
}

class WalletLauncher(private val activity: Activity) {
    private var loadingListener: ((Boolean) -> Unit)? = null

    fun setLoadingListener(l: (Boolean) -> Unit) {
        loadingListener = l
    }

    /**
     * The token default is read from the config at each call, not once.
     */
    fun start(pageType: WalletPageType, isFromMemberCard: Boolean = false, token: String = NyConfigV2.walletToken) {
        // True and then false are reported within the same call, since startActivity returns
        // before the wallet opens.
        loadingListener?.invoke(true)
        val intent = Intent(activity, WalletActivity::class.java)
            .putExtra("fromMemberCard", isFromMemberCard)
            .putExtra("token", token)
        when (pageType) {
            is WalletPageType.StoredValue -> intent
                .putExtra("page", "StoredValue")
                .putExtra("id", pageType.id)
                .putExtra("idType", pageType.type.name)
        }
        activity.startActivity(intent)
        loadingListener?.invoke(false)
    }
}

interface WalletLauncherStore {
    val launcher: WalletLauncher
}

// Lazy: the store is built as a field initializer, before the activity is created.
class WalletLauncherActivityStore(activity: FragmentActivity) : WalletLauncherStore {
    override val launcher by lazy { WalletLauncher(activity) }
}

class WalletIntentUrlHandler(private val launcher: WalletLauncher) : IntentUrlHandler {
    override fun handle(uri: Uri): Boolean {
        // A missing id query parameter is passed on as null.
        if (uri.path?.startsWith("/wallet") != true) return false
        launcher.start(WalletPageType.StoredValue(uri.getQueryParameter("id"), StoredValueIdType.MembershipCard))
        return true
    }
}
