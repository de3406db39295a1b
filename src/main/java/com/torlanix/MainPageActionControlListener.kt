/*
 * Lets the main page report that one of its actions has finished.
 */
package com.torlanix

interface MainPageActionControlListener {
    fun onMainPageActionDone()
}
