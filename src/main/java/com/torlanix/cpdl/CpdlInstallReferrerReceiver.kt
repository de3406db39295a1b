/*
 * Reads the Play install referrer each time start is called and stores the raw string, which
 * becomes empty when the referrer is missing. When the string has a ref parameter, that value is
 * stored as the employee referral code. The connection is closed after the first setup result,
 * whether or not it succeeded.
 */
package com.torlanix.cpdl

import android.content.Context
import android.net.Uri
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs

// An employee's referral link carries "ref=<code>", kept to bind the member to that employee.
class CpdlInstallReferrerReceiver(private val context: Context) {
    fun start() {
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    val referrer = client.installReferrer.installReferrer.orEmpty()
                    TorlaNixSharedPrefs(context).installReferrer = referrer
                    // Prefixing "?" lets Uri parse the bare referrer as a query: "ref=E001&x=1"
                    // gives E001, and with no ref nothing is written.
                    Uri.parse("?$referrer").getQueryParameter("ref")?.let { EmployeeReferralCodeInfo(context).code = it }
                }
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
