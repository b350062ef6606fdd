package com.wa.utility.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * One app-wide bus; PublishSubject replays nothing, so late subscribers miss earlier events.
 */
object RxBus {
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    // Listen should return an Observable and not the publisher
    // Using ofType we filter only events that match that class type
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
