/*
 * The result of binding a referral code, carrying the bound referee's name and code.
 */
package com.torlanix.referee

import com.torlanix.data.model.referee.RefereeRegisterType

data class RefereeInsertWrapper(
    val isSuccess: Boolean,
    val registerType: RefereeRegisterType,
    val refereeName: String,
    val refereeCode: String,
)
