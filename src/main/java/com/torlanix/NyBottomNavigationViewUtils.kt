/*
 * Links each activity to its wallet launcher without keeping either of them alive.
 */
package com.torlanix

import android.app.Activity
import com.torlanix.wallet.WalletLauncher
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object NyBottomNavigationViewUtils {
    // Weak both ways (the launcher holds its activity), so a finished activity is not kept alive.
    private val launchers = WeakHashMap<Activity, WeakReference<WalletLauncher>>()

    fun setWalletLauncher(activity: Activity, launcher: WalletLauncher) {
        launchers[activity] = WeakReference(launcher)
    }

    /**
     * Returns null when no launcher was ever set for the activity, or when the launcher has
     * already been garbage-collected.
     */
    fun getWalletLauncher(activity: Activity) = launchers[activity]?.get()
}
