/*
 * Shows the toolbox's top button whenever the offset is past the very top.
 */
package com.torlanix.floatingtoolbox.util

import com.torlanix.floatingtoolbox.view.FloatingToolbox

class ScrollDetector(private val toolbox: FloatingToolbox) {
    fun onScroll(y: Int) {
        toolbox.setTopButtonVisible(y > 0)
    }
}
