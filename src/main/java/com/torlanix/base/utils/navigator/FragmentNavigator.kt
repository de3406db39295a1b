/*
 * Builds and commits a fragment replacement.
 */
package com.torlanix.base.utils.navigator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FragmentNavigator private constructor() {
    /**
     * This must be set before commit, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var fragment: Fragment
    private var containerId = 0

    fun setFragment(fragment: Fragment) = apply { this.fragment = fragment }

    fun setContainerId(containerId: Int) = apply { this.containerId = containerId }

    fun commit(activity: FragmentActivity) {
        // Replaces every fragment in the container. The transaction runs asynchronously after
        // commit.
        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    companion object {
        fun newBuilder() = FragmentNavigator()
    }
}
