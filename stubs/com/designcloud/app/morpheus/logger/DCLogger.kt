// Stand-in for the DesignCloud SDK's logger: writes to android.util.Log.
package com.designcloud.app.morpheus.logger

import android.util.Log

enum class LogLevel(val priority: Int) { Debug(Log.DEBUG) }

object DCLogger {
    fun log(level: LogLevel, msg: () -> String) {
        Log.println(level.priority, "DesignCloud", msg())
    }
}
