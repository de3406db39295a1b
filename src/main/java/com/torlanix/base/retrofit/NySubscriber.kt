/*
 * Provides subscriber defaults so that subclasses need to override only onNext.
 */
package com.torlanix.base.retrofit

import io.reactivex.subscribers.DisposableSubscriber

abstract class NySubscriber<T> : DisposableSubscriber<T>() {
    override fun onError(t: Throwable) {}

    override fun onComplete() {}
}
