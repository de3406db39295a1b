// Stand-in for the payment wallet SDK: its id types and a wallet screen that lists the extras it was opened with.
package com.payments91app.sdk.wallet

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

enum class StoredValueIdType { MembershipCard }

class WalletActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras!!
        val text = extras.keySet().sorted().joinToString("\n") { "$it: ${extras.get(it)}" }
        setContentView(TextView(this).apply { this.text = text })
    }
}
