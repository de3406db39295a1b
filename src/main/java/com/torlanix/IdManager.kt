/*
 * Reports the device id that is stored in a companion field shared by every instance.
 */
package com.torlanix

class IdManager {
    val isIdReady get() = id.isNotEmpty()
    val id get() = deviceId

    companion object {
        var deviceId = ""
    }
}
