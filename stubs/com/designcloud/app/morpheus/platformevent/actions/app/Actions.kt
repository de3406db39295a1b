// Stand-in for the DesignCloud SDK's app platform actions: callbacks the page triggers through the event center.
package com.designcloud.app.morpheus.platformevent.actions.app

abstract class PlatformAction(private val block: () -> Unit) {
    fun run() = block()
}

class ShowWalletAction(block: () -> Unit) : PlatformAction(block)

class ShowMemberCardPopupAction(block: () -> Unit) : PlatformAction(block)
