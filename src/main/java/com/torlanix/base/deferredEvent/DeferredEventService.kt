/*
 * Holds one-shot events to run later.
 */
package com.torlanix.base.deferredEvent

enum class Event { ShowBarcodePopupAfterLogin }

class DeferredEventService {
    private val pending = mutableSetOf<Event>()

    fun post(event: Event) {
        pending += event
    }

    /**
     * Returns true once for each posted event. Repeat posts made before a consume collapse into
     * one.
     */
    fun consume(event: Event): Boolean = pending.remove(event)
}
