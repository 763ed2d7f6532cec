/*
 * Turns RxJava 1's terminal callbacks into the two abstract ones: onCompleted becomes onFinish,
 * and onError becomes onFailure with the error in the library's own Throwable type. RxJava
 * delivers only one terminal event, so a failed call never reaches onFinish.
 */
package com.seltalia.library.net.neterror;

import rx.Subscriber;

/**
 * RxJava 1 subscriber for backend calls: an error arrives as {@link #onFailure(Throwable)} (never
 * null), the end of a successful call as {@link #onFinish()}.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    public abstract void onFailure(Throwable e);

    public abstract void onFinish();

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(java.lang.Throwable e) {
        // The library's Throwable is passed through as it is. Anything else is wrapped, and the
        // original is kept as the cause.
        onFailure(e instanceof Throwable ? (Throwable) e : new Throwable(e));
    }
}
