/*
 * Runs the two halves of a task in order: doInIOThread on a pooled background thread, then
 * doInUIThread posted to the main looper. The pool and the handler are static and shared by every
 * task.
 */
package com.seltalia.gnews.utils.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a {@link BackgroundTask}: its IO part on a shared background pool, then its UI part on the main thread. */
public class AsyncTaskRunner {

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones. The threads are named
     * "async-task" and are daemons, so they do not keep the JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-task");
        t.setDaemon(true);
        return t;
    });
    /**
     * Bound to the main looper, so posts from pool threads run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncTaskRunner() {
    }

    public static <T> void execute(BackgroundTask<T> task) {
        // doInUIThread is posted only after doInIOThread returns normally; if doInIOThread throws,
        // the UI step never runs.
        executor.execute(() -> {
            task.doInIOThread();
            mainHandler.post(task::doInUIThread);
        });
    }
}
