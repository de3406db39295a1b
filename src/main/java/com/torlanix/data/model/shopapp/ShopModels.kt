/*
 * Shop status and a static-setting reply; both data and value may be null.
 */
package com.torlanix.data.model.shopapp

data class ShopStatus(val IsEnable: Boolean)

data class ShopStaticSetting(val value: String?)

data class ShopStaticSettingByGroupNameKeyResponse(val data: ShopStaticSetting?)
