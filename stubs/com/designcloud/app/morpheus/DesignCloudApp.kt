// Stand-in for the DesignCloud SDK (server-driven page renderer): the app object, its globals and platform event center.
package com.designcloud.app.morpheus

import com.designcloud.app.morpheus.platformevent.actions.app.PlatformAction

class DesignCloudApp(currentDomain: String, minAppVersion: String) {
    val appGlobal = AppGlobal(currentDomain, minAppVersion)
    val platformEventCenter = PlatformEventCenter()
}

class AppGlobal(val currentDomain: String, val minAppVersion: String) {
    // The path of the page in the scaffold body, set when its page view model is made.
    var scaffoldBody: String? = null

    fun cleanScaffoldBody() {
        scaffoldBody = null
    }
}

class PlatformEventCenter {
    private val actions = mutableListOf<PlatformAction>()

    fun registerAction(action: PlatformAction) {
        actions += action
    }

    fun unregisterAction(action: PlatformAction) {
        actions -= action
    }

    // What the renderer calls when the page asks for an app action, e.g. trigger(ShowWalletAction::class.java).
    fun trigger(kind: Class<out PlatformAction>) = actions.filter(kind::isInstance).forEach { it.run() }
}
