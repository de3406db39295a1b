/*
 * Passes a stored-value id from a click to whoever observes this view model, as a one-shot
 * LiveData value.
 */
package com.torlanix.cms.views.membercard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CmsMemberCardViewModel : ViewModel() {
    private val storedValueEvent = MutableLiveData<String?>()
    val showStoredValueEvent: LiveData<String?> = storedValueEvent

    /**
     * Setting value needs the main thread; an active observer sees the id and then null, so it
     * must ignore null.
     */
    fun onStoredValueClick(id: String) {
        storedValueEvent.value = id
        // Reset at once, so an activity that observes again later does not reopen the wallet.
        storedValueEvent.value = null
    }
}
