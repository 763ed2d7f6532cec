/*
 * Bundles what the SDK's background work needs: the context chosen by AppGlobals.init, a thread
 * pool and a main-thread Handler. The constructor is package-private, so instances come from
 * inside core.sdk.lib.app, as AppGlobals.init creates them. Callers use the getters to run work
 * off the main thread and post results back.
 */
package core.sdk.lib.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runtime holder: the application context, a background executor for the SDK's requests and a
 * Handler on the main thread for their results.
 */
public class AppRuntime extends AppGlobals {

    public final Context context;
    private final ExecutorService executor;
    private final Handler mainHandler;

    AppRuntime(Context context) {
        this.context = context;
        // Bound to the main looper whatever thread builds the runtime, so posted results run on
        // the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A cached pool starts threads on demand and reuses idle ones, with no fixed limit on how
        // many run at once.
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "obrevel-sdk");
                // Daemon threads do not hold the JVM open when only they remain.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public Executor getExecutor() {
        return executor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
