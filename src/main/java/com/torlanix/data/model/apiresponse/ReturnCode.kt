/*
 * An API reply's code and message; either may be null.
 */
package com.torlanix.data.model.apiresponse

data class ReturnCode(val ReturnCode: String?, val Message: String?)
