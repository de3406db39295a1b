/*
 * Serves as the launch screen. It first fills the global configuration, then fetches the app
 * config, initializes the design cloud and hands off to MainActivity.
 */
package com.torlanix

import android.content.Intent
import android.os.Bundle
import com.torlanix.activity.RetrofitActivity
import com.torlanix.base.api.AppConfig
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.api.onMainThread
import com.torlanix.base.config.DesignCloudDebugPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.designcloud.DesignCloudInitializer

class WelcomePageActivity : RetrofitActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the version already stored in NyConfigV2 when the package reports no
        // versionName.
        NyConfigV2.appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: NyConfigV2.appVersion
        NyConfigV2.appPackageName = packageName
        NyConfigV2.designCloudOpenMode = DesignCloudDebugPrefs(this).openMode
        // Copies the persisted device id into IdManager before any request that reads it is made.
        IdManager.deviceId = TorlaNixSharedPrefs(this).deviceId

        addDisposable(TorlaNixApiClientV2.api.getAppConfig(NyConfigV2.shopId).onMainThread().subscribeWith(object : NySubscriber<AppConfig>() {
            override fun onNext(appConfig: AppConfig) {
                // On success, NyConfigV2.appConfig is replaced. On error it keeps its default, and
                // start-up still proceeds.
                NyConfigV2.appConfig = appConfig
                initDesignCloud()
            }

            override fun onError(t: Throwable) {
                initDesignCloud()
            }
        }))
    }

    private fun initDesignCloud() {
        addDisposable(
            DesignCloudInitializer.initialize {
                // Forwards the launch URI and all of the launch extras to MainActivity, and adds a
                // flag that marks the launch as coming from this page.
                val mainIntent = Intent(this, MainActivity::class.java)
                    .setData(intent.data)
                    .putExtras(intent)
                    .putExtra("com.torlanix.welcomepageactivity.from.welcomepage", true)
                startActivity(mainIntent)
                // Finishing here removes the welcome page from the back stack.
                finish()
            },
        )
    }
}
