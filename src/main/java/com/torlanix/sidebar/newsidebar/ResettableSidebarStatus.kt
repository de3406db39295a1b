/*
 * A process-wide set of expanded section keys; reset empties it, and getInstance returns this same
 * object.
 */
package com.torlanix.sidebar.newsidebar

object ResettableSidebarStatus {
    val expandedSections = mutableSetOf<String>()

    fun reset() = expandedSections.clear()

    fun getInstance() = this
}
