/*
 * Answers from LoginStatusHelper's login state without reading any cookie.
 */
package com.torlanix.utils

import android.content.Context
import com.torlanix.base.helper.LoginStatusHelper

object CookieHelper {
    @Suppress("UNUSED_PARAMETER")
    fun hasLoginCookie(context: Context) = LoginStatusHelper.isLogin()
}
