/*
 * Defines the Retrofit service for the shop's backend, a lazily built client that rebuilds itself
 * when the base URL changes, and an extension that moves work to an io thread and results to the
 * main thread. Callers reach endpoints either through api directly or through the wrapper methods,
 * which add the threading. Every request URL is relative to NyConfigV2.apiBaseUrl.
 */
package com.torlanix.base.api

import com.torlanix.IdManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.designcloud.DesignCloudInitInfo
import com.torlanix.ecoupon.helper.PromotionCoupon
import com.torlanix.popupad.PopupAdWrapper
import com.torlanix.referee.RefereeInsertWrapper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * NyConfigV2 starts with these defaults and keeps them until a fetched config replaces it.
 */
data class AppConfig(
    val forceWebViewList: List<String> = emptyList(),
    val isInAppUpdateEnabled: Boolean = false,
    val isCensoring: Boolean = false,
    val isForceLogin: Boolean = false,
)

/**
 * Gson matches JSON keys to field names, so the capitalised names here must match the keys the
 * server uses.
 */
data class AppPushProfile(val Name: String, var switchValue: Boolean)
data class NotifyProfileData(val APPPushProfileList: List<AppPushProfile>)
data class NotifyProfile(val Data: NotifyProfileData)

/**
 * The RxJava2 call adapter turns each method into a Flowable. The call is made when the Flowable
 * is subscribed to.
 */
interface TorlaNixService {
    @GET("shops/{shopId}/app-config")
    fun getAppConfig(@Path("shopId") shopId: Int): Flowable<AppConfig>

    @GET("shops/{shopId}/status")
    fun getShopStatus(@Path("shopId") shopId: Int, @Query("os") os: String): Flowable<ShopStatus>

    @GET("shops/{shopId}/announcements")
    fun getAnnouncements(
        @Path("shopId") shopId: Int,
        @Query("version") version: String,
        @Query("isLogin") isLogin: Boolean,
    ): Flowable<AnnouncementWrapper>

    @GET("shops/{shopId}/settings/{group}/{key}")
    fun getShopStaticSetting(
        @Path("shopId") shopId: Int,
        @Path("group") group: String,
        @Path("key") key: String,
    ): Flowable<ShopStaticSettingByGroupNameKeyResponse>

    @POST("shops/{shopId}/line-fr")
    fun sendLineFrInfo(@Path("shopId") shopId: Int, @Body script: String): Flowable<ReturnCode>

    @GET("shops/{shopId}/app-info")
    fun getAppInfo(@Path("shopId") shopId: Int): Flowable<AppInfo>

    @POST("shops/{shopId}/referee")
    fun insertReferee(@Path("shopId") shopId: Int, @Body referee: Map<String, String>): Flowable<RefereeInsertWrapper>

    @GET("shops/{shopId}/vip-settings")
    fun getVipMemberDisplaySettings(@Path("shopId") shopId: Int): Flowable<VIPMemberDisplaySettingsData>

    @GET("shops/{shopId}/popup-ad")
    fun getPopupAd(@Path("shopId") shopId: Int): Flowable<PopupAdWrapper>

    @GET("shops/{shopId}/promotion/{memberCode}")
    fun getPromotion(@Path("shopId") shopId: Int, @Path("memberCode") memberCode: String): Flowable<PromotionCoupon>

    @GET("shops/{shopId}/designcloud")
    fun getDesignCloudInitInfo(@Path("shopId") shopId: Int): Flowable<DesignCloudInitInfo>

    @GET("shops/{shopId}/cart/count")
    fun getShoppingCartCount(@Path("shopId") shopId: Int): Flowable<Int>

    @POST("shops/{shopId}/events")
    fun sendEvent(@Path("shopId") shopId: Int, @Body event: Map<String, String>): Flowable<ReturnCode>

    @GET("notify-profile/{id}")
    fun getNotifyProfile(@Path("id") id: String): Flowable<NotifyProfile>

    @POST("notify-profile/{id}")
    fun updateNotifyProfile(@Path("id") id: String, @Body profile: NotifyProfile): Flowable<ReturnCode>
}

/**
 * Network work runs on the io scheduler, and emissions arrive on the Android main thread, where
 * LiveData values can be set directly.
 */
fun <T : Any> Flowable<T>.onMainThread(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

object TorlaNixApiClientV2 {
    // Pairs the service with the base URL it was built for, so that the api getter can tell when
    // the cached service is stale.
    private var service: Pair<String, TorlaNixService>? = null

    // Returns the cached service while its URL still equals NyConfigV2.apiBaseUrl; otherwise it
    // builds a new one and caches it. For example, if the base URL changes from A to B, the next
    // read builds a service for B. Retrofit requires the base URL to end in a slash.
    val api: TorlaNixService
        get() = service?.takeIf { it.first == NyConfigV2.apiBaseUrl }?.second
            ?: Retrofit.Builder()
                .baseUrl(NyConfigV2.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(TorlaNixService::class.java)
                .also { service = NyConfigV2.apiBaseUrl to it }

    fun getNotifyProfile(id: String) = api.getNotifyProfile(id).onMainThread()

    // The profile is saved under the device id that WelcomePageActivity copied into IdManager.
    fun updateNotifyProfile(profile: NotifyProfile) = api.updateNotifyProfile(IdManager().id, profile).onMainThread()

    fun getDesignCloudInitInfo(shopId: Int) = api.getDesignCloudInitInfo(shopId).onMainThread()

    fun getPromotion(shopId: Int, memberCode: String) = api.getPromotion(shopId, memberCode).onMainThread()
}
