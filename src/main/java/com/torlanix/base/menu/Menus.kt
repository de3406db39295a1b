/*
 * Defines the menu-updating contract and a version of it that empties its menu.
 */
package com.torlanix.base.menu

import android.view.Menu

interface IMenuHelper {
    fun updateMenu()
}

/** A menu with no items of its own: updating it clears what was left in it. */
class EmptyMenuHelper(private val menu: Menu) : IMenuHelper {
    override fun updateMenu() = menu.clear()
}
