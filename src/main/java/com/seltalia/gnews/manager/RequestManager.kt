/*
 * A stateless singleton that schedules any RxJava Observable: the subscription work runs on
 * Schedulers.io, and every onNext, onError and onCompleted reaches the given BaseSubscriber on the
 * Android main thread.
 */
package com.seltalia.gnews.manager

import android.content.Context
import com.seltalia.library.net.neterror.BaseSubscriber
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs backend calls: the request on the io scheduler, the callbacks on the main thread.
 */
class RequestManager private constructor() {

    /**
     * The returned Subscription lets the caller unsubscribe, for example when a screen closes, so
     * no callback arrives afterwards.
     */
    fun <T> call(observable: Observable<T>, subscriber: BaseSubscriber<T>): Subscription {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    companion object {
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RequestManager() }

        /** [context] is not needed; callers pass the one they have. */
        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context?): RequestManager = instance
    }
}
