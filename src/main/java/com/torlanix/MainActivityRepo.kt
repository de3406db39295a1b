/*
 * Wraps the main page's API calls, and each method returns a Flowable that does its work on an io
 * thread and delivers its results on the main thread.
 */
package com.torlanix

import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.api.onMainThread
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo

class MainActivityRepo {
    /**
     * The getter is read on every call, so each request uses the service built for the current
     * base URL.
     */
    private val api get() = TorlaNixApiClientV2.api

    fun getShopStatus(shopId: Int, os: String) = api.getShopStatus(shopId, os).onMainThread()

    fun getAnnouncements(shopId: Int, version: String, isLogin: Boolean) =
        api.getAnnouncements(shopId, version, isLogin).onMainThread()

    fun getShopStaticSetting(shopId: Int, group: String, key: String) =
        api.getShopStaticSetting(shopId, group, key).onMainThread()

    fun sendLineFrInfo(shopId: Int, script: String) = api.sendLineFrInfo(shopId, script).onMainThread()

    fun getAppInfo(shopId: Int) = api.getAppInfo(shopId).onMainThread()

    fun insertReferee(info: EmployeeReferralCodeInfo, memberCode: String, shopId: Int) =
        api.insertReferee(shopId, mapOf("code" to info.code, "memberCode" to memberCode)).onMainThread()

    /**
     * This method and getPopupAd take the shop id from NyConfigV2 rather than from a parameter.
     */
    fun getVipMemberDisplaySettings() = api.getVipMemberDisplaySettings(NyConfigV2.shopId).onMainThread()

    fun getPopupAd() = api.getPopupAd(NyConfigV2.shopId).onMainThread()
}
