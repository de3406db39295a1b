/*
 * Downloads the shop's APK through the system DownloadManager.
 */
package com.torlanix.base.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.torlanix.base.config.NyConfigV2

class DownloadController(private val context: Context) {
    fun startDownload() {
        // The URL has the form <base>shops/<shopId>/app.apk, so it relies on the base URL ending
        // in a slash.
        val request = DownloadManager.Request(Uri.parse("${NyConfigV2.apiBaseUrl}shops/${NyConfigV2.shopId}/app.apk"))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk")
        // If the DownloadManager service is unavailable, nothing is enqueued.
        context.getSystemService(DownloadManager::class.java)?.enqueue(request)
    }
}
