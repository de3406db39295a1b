/*
 * Member-zone display flags; walletSettingData alone may be null.
 */
package com.torlanix.data.model.memberzone

data class VIPMemberDisplaySettingsData(
    val isEnableMembershipCard: Boolean,
    val isEnableStoredValue: Boolean,
    val walletSettingData: String?,
    val isEnableStampPoint: Boolean,
    val IsInfoSecurityEnable: Boolean,
)
