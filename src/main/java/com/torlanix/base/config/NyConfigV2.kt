/*
 * Holds process-wide settings that any code can read and that start-up code overwrites.
 */
package com.torlanix.base.config

import com.torlanix.base.api.AppConfig

object NyConfigV2 {
    var shopId = 1
    /**
     * The api getter and DownloadController build URLs from this value, and a change makes the api
     * getter build a new service on its next read.
     */
    var apiBaseUrl = "http://127.0.0.1:8080/"
    var appVersion = "1.2.0"
    var appPackageName = "com.torlanix"
    var isNonGooglePlay = false
    var walletToken = ""
    var designCloudOpenMode = DesignCloudDebugPrefs.OpenMode.DEFAULT.name
    /**
     * WelcomePageActivity replaces this with the fetched config, and CensorHelper reads it on
     * every access.
     */
    var appConfig = AppConfig()

    /**
     * These flags and strings can be read anywhere but changed only through the setter functions
     * below.
     */
    var isMembershipCardEnabled = false
        private set
    var isStoredValueEnabled = false
        private set
    var isStampPointEnabled = false
        private set
    var isInfoSecurityEnabled = false
        private set
    var walletSettingData: String? = null
        private set
    var vipMemberDisplaySettings = ""
        private set

    fun setMembershipCardEnabled(isEnabled: Boolean) { isMembershipCardEnabled = isEnabled }
    fun setStoredValueEnabled(isEnabled: Boolean) { isStoredValueEnabled = isEnabled }
    fun setStampPointEnabled(isEnabled: Boolean) { isStampPointEnabled = isEnabled }
    fun setInfoSecurityEnabled(isEnabled: Boolean) { isInfoSecurityEnabled = isEnabled }
    fun setWalletSettingData(data: String?) { walletSettingData = data }
    fun setVipMemberDisplaySettings(json: String) { vipMemberDisplaySettings = json }
}
