/*
 * Carries one result value from the background step of a task to its main-thread step through getT
 * and setT on the same instance.
 */
package com.seltalia.gnews.utils.async;

/**
 * Work for {@link AsyncTaskRunner}: {@link #doInIOThread()} runs on a background thread and may
 * store its result with {@link #setT}; {@link #doInUIThread()} then runs on the main thread and
 * reads it with {@link #getT()}.
 */
public abstract class BackgroundTask<T> {

    /**
     * Written on the pool thread and read on the main thread; it stays null until setT is called.
     */
    private T t;

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public abstract void doInIOThread();

    public abstract void doInUIThread();
}
