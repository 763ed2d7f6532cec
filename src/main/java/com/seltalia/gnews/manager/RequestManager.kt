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
class RequestManager private constructor(context: Context?) {

    private val appContext: Context? = context?.applicationContext ?: context

    fun <T> call(observable: Observable<T>, subscriber: BaseSubscriber<T>): Subscription {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    companion object {
        @Volatile
        private var instance: RequestManager? = null

        @JvmStatic
        fun getInstance(context: Context?): RequestManager {
            return instance ?: synchronized(this) {
                instance ?: RequestManager(context).also { instance = it }
            }
        }
    }
}
