/*
 * Clears the login cookie and exposes one shared LoginManager.
 */
package com.torlanix.base.modulecontract

import android.webkit.CookieManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper

class LoginManager {
    // Logging out drops the login cookie that LoginStatusHelper reads.
    fun logout() {
        // An empty value with Max-Age=0 expires the cookie, so LoginStatusHelper.isLogin returns
        // false from then on.
        CookieManager.getInstance().setCookie(NyConfigV2.apiBaseUrl, "${LoginStatusHelper.LOGIN_COOKIE}=; Max-Age=0")
        // Flushing writes the cookie change to persistent storage right away.
        CookieManager.getInstance().flush()
    }
}

object ModuleProvider {
    val loginManager = LoginManager()

    fun getInstance() = this
}
