/*
 * Decides whether to offer the first-download coupon, shows it, and then tells the main page its
 * step is done. PromotionChecker skips the network when either stored flag is already false.
 * Otherwise it fetches a coupon, maps success to FirstDownloadCoupon and any error to NoResult.
 * ShopHomePresentDialog shows the coupon and clears isFirstTimeUse. Both flags read true on a
 * fresh install.
 */
package com.torlanix.ecoupon.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import androidx.core.content.edit
import com.torlanix.MainPageActionControlListener
import com.torlanix.R
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.settings.NySetting
import io.reactivex.disposables.Disposable

data class PromotionCoupon(val title: String, val message: String)

sealed class PromotionCheckResult {
    object NoResult : PromotionCheckResult()
    data class FirstDownloadCoupon(val coupon: PromotionCoupon) : PromotionCheckResult()
}

class PromotionSharePreferenceHelper(val context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.promotion", Context.MODE_PRIVATE)

    var isFirstTimeUse: Boolean
        get() = prefs.getBoolean("isFirstTimeUse", true)
        set(value) = prefs.edit { putBoolean("isFirstTimeUse", value) }

    val isFirstDownloadDisplay: Boolean
        get() = prefs.getBoolean("firstDownloadDisplay", true)

    fun setFirstDownloadDisplay(display: Boolean) = prefs.edit { putBoolean("firstDownloadDisplay", display) }
}

class PromotionChecker(
    private val prefsHelper: PromotionSharePreferenceHelper,
    private val onResult: (PromotionCheckResult) -> Unit,
) {
    private var pending: Disposable? = null

    fun check() {
        // Either flag being false ends the check, and NoResult is delivered synchronously before
        // check returns.
        if (!prefsHelper.isFirstTimeUse || !prefsHelper.isFirstDownloadDisplay) {
            onResult(PromotionCheckResult.NoResult)
            return
        }
        // A second check drops the earlier request first, so only the latest reply reaches
        // onResult.
        pending?.dispose()
        pending = TorlaNixApiClientV2.getPromotion(NyConfigV2.shopId, NySetting(prefsHelper.context).memberCode)
            .subscribeWith(object : NySubscriber<PromotionCoupon>() {
                override fun onNext(t: PromotionCoupon) = onResult(PromotionCheckResult.FirstDownloadCoupon(t))

                // A failed fetch is not passed on as an error; it simply means no coupon.
                override fun onError(t: Throwable) = onResult(PromotionCheckResult.NoResult)
            })
    }

    fun cancel() {
        pending?.dispose()
    }
}

class ShopHomePresentDialog(private val activity: Activity) {
    fun show(result: PromotionCheckResult) {
        // The cast runs only when done is invoked and throws unless the activity implements
        // MainPageActionControlListener. done runs at once on NoResult, or only after the coupon
        // dialog is dismissed.
        val done = { (activity as MainPageActionControlListener).onMainPageActionDone() }
        when (result) {
            PromotionCheckResult.NoResult -> done()
            is PromotionCheckResult.FirstDownloadCoupon -> {
                // The first-download coupon is presented once per install.
                PromotionSharePreferenceHelper(activity).isFirstTimeUse = false
                AlertDialog.Builder(activity)
                    .setTitle(result.coupon.title)
                    .setMessage(result.coupon.message)
                    .setPositiveButton(R.string.ecoupon_dialog_promotion_i_know, null)
                    .setOnDismissListener { done() }
                    .show()
            }
        }
    }
}
