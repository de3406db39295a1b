/*
 * Fetches the shop's init info and keeps it, with a DesignCloudApp built from it, in one
 * process-wide holder. It also decides, page by page, whether a web view opens instead. initialize
 * must report done before getApp is read, and checkUpdate only flags a restart.
 */
package com.torlanix.designcloud

import android.app.AlertDialog
import android.content.Context
import com.designcloud.app.morpheus.DesignCloudApp
import com.torlanix.R
import com.torlanix.activity.RetrofitActivity
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.DesignCloudDebugPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import io.reactivex.disposables.Disposable

data class DesignCloudInitInfo(
    val isAvailable: Boolean,
    val currentDomain: String,
    val minAppVersion: String,
    val homePageMeta: HomePageMeta?,
)

data class HomePageMeta(val homePagePath: String?, val existHomePage: Boolean)

object DesignCloudAppProvider {
    private var initInfo: DesignCloudInitInfo? = null
    /**
     * Set only by a non-null setInitInfo, so reading it earlier throws, and a later null keeps the
     * earlier instance.
     */
    private lateinit var app: DesignCloudApp
    private var restartRequired = false

    fun getInitInfo() = initInfo

    fun getApp() = app

    fun isRestartRequired() = restartRequired

    fun setInitInfo(info: DesignCloudInitInfo?) {
        initInfo = info
        if (info != null) app = DesignCloudApp(info.currentDomain, info.minAppVersion)
        restartRequired = false
    }

    fun requireRestart() {
        restartRequired = true
    }
}

object DesignCloudInitializer {
    fun initialize(onDone: () -> Unit): Disposable =
        TorlaNixApiClientV2.getDesignCloudInitInfo(NyConfigV2.shopId)
            .subscribeWith(object : NySubscriber<DesignCloudInitInfo>() {
                override fun onNext(info: DesignCloudInitInfo) {
                    DesignCloudAppProvider.setInitInfo(info)
                    onDone()
                }

                override fun onError(t: Throwable) {
                    DesignCloudAppProvider.setInitInfo(null)
                    onDone()
                }
            })

    // The running page keeps its data; a change only takes effect through a restart from the welcome page.
    fun checkUpdate(activity: RetrofitActivity) {
        activity.addDisposable(
            TorlaNixApiClientV2.getDesignCloudInitInfo(NyConfigV2.shopId)
                .subscribeWith(object : NySubscriber<DesignCloudInitInfo>() {
                    override fun onNext(info: DesignCloudInitInfo) {
                        // Data class equality checks every field, homePageMeta included, so any
                        // difference in a successful reply flags a restart.
                        if (info != DesignCloudAppProvider.getInitInfo()) DesignCloudAppProvider.requireRestart()
                    }
                }),
        )
    }
}

object DesignCloudUtils {
    /**
     * With minAppVersion "2.5", app version "2.4.9" gives 4 - 5 = -1 at the second part, so the
     * web view opens even for a path not in forcedList.
     */
    fun shouldOpenWebView(app: DesignCloudApp, appVersion: String, path: String, forcedList: List<String>): Boolean =
        path in forcedList || compareVersions(appVersion, app.appGlobal.minAppVersion) < 0

    private fun compareVersions(a: String, b: String): Int {
        // Non-numeric parts count as 0, and the shorter list is padded with 0, so "1.2" equals
        // "1.2.0".
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        // Parts compare as numbers, so "1.10" is newer than "1.9"; only the sign of the result
        // matters to callers.
        return (0 until maxOf(x.size, y.size))
            .map { x.getOrElse(it) { 0 } - y.getOrElse(it) { 0 } }
            .firstOrNull { it != 0 } ?: 0
    }
}

class DesignCloudDebugDialog(private val ctx: Context) {
    fun show() {
        val prefs = DesignCloudDebugPrefs(ctx)
        val modes = DesignCloudDebugPrefs.OpenMode.values().map { it.name }.toTypedArray()
        AlertDialog.Builder(ctx)
            .setTitle(R.string.designcloud_debug_open_mode)
            .setSingleChoiceItems(modes, modes.indexOf(prefs.openMode)) { dialog, which ->
                prefs.openMode = modes[which]
                NyConfigV2.designCloudOpenMode = modes[which]
                dialog.dismiss()
            }
            .show()
    }
}
