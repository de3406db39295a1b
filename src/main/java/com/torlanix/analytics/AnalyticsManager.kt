/*
 * Sends analytics events to the shop's events endpoint.
 */
package com.torlanix.analytics

import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.api.onMainThread
import com.torlanix.base.config.NyConfigV2

object AnalyticsManager {
    fun sendAppOpenEvent() {
        TorlaNixApiClientV2.api.sendEvent(NyConfigV2.shopId, mapOf("event" to "app_open", "appVersion" to NyConfigV2.appVersion))
            .onMainThread()
            .subscribe({}, {})
    }

    fun getInstance() = this
}
