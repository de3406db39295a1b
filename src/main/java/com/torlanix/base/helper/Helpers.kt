/*
 * Collects small global helpers for the censoring flags, login state, runtime permissions and the
 * shopping-cart count.
 */
package com.torlanix.base.helper

import android.Manifest
import android.app.Activity
import android.os.Build
import android.webkit.CookieManager
import androidx.lifecycle.MutableLiveData
import com.tbruyelle.rxpermissions2.RxPermissions
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.api.onMainThread
import com.torlanix.base.config.NyConfigV2

object CensorHelper {
    val isCensoring get() = NyConfigV2.appConfig.isCensoring
    val isForceLogin get() = NyConfigV2.appConfig.isForceLogin

    fun getInstance() = this
}

object LoginStatusHelper {
    const val LOGIN_COOKIE = "auth"

    /**
     * Reports true only when a cookie named auth has a non-empty value. For example, "auth=abc;
     * x=1" gives true, while "auth=" has length 5, which is not greater than 5, so it gives false.
     * A missing cookie also gives false.
     */
    fun isLogin() = CookieManager.getInstance().getCookie(NyConfigV2.apiBaseUrl)
        ?.split(';')
        ?.any { it.trim().startsWith("$LOGIN_COOKIE=") && it.trim().length > LOGIN_COOKIE.length + 1 } == true
}

class PermissionHelperV2(private val rxPermissions: RxPermissions) {

    fun request(activity: Activity, onGranted: () -> Unit, vararg permissions: String) {
        // Calls onGranted only when every requested permission is granted and the activity is not
        // finishing.
        rxPermissions.request(*permissions).subscribe { isGranted -> if (isGranted && !activity.isFinishing) onGranted() }
    }

    fun isGranted(vararg permissions: String) = permissions.all { rxPermissions.isGranted(it) }

    companion object {
        fun getNotificationRuntimePermission() = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

        /**
         * On API level 33 (TIRAMISU) and above this asks for READ_MEDIA_IMAGES; below that it asks
         * for READ_EXTERNAL_STORAGE.
         */
        fun getReadMediaImagesPermission() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

object ShoppingCartCountHelper {
    val count = MutableLiveData(0)

    /**
     * Sets count on the main thread and then invokes the optional callback. On error, count keeps
     * its previous value.
     */
    fun refresh(onRefreshed: ((Int) -> Unit)?) {
        TorlaNixApiClientV2.api.getShoppingCartCount(NyConfigV2.shopId).onMainThread()
            .subscribe({
                count.value = it
                onRefreshed?.invoke(it)
            }, {})
    }
}
