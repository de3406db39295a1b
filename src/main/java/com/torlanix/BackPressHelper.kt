/*
 * Implements a double-press exit: the first back press shows a toast, and a second press within
 * two seconds runs the exit callback.
 */
package com.torlanix

import android.app.Activity
import android.widget.Toast

/** "Press back again to exit": a second press within EXIT_WINDOW_MS of the first exits. */
class BackPressHelper {
    /**
     * Starts at zero, so the very first press is always far outside the window and only shows the
     * toast.
     */
    private var lastPressTime = 0L

    fun confirmExit(activity: Activity, onExit: () -> Unit) {
        val now = System.currentTimeMillis()
        // Example: a press at 10,000 ms and another at 11,500 ms differ by 1,500, which is under
        // 2,000, so the app exits. A second press at 13,000 ms would instead show the toast again
        // and restart the window from 13,000.
        if (now - lastPressTime < EXIT_WINDOW_MS) {
            onExit()
        } else {
            lastPressTime = now
            Toast.makeText(activity, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
        }
    }

    private companion object {
        const val EXIT_WINDOW_MS = 2000L
    }
}
