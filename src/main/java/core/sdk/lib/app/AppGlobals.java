package core.sdk.lib.app;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/**
 * The SDK's global singleton. {@link #init(Context)} creates it once (as an {@link AppRuntime})
 * around the application context; later calls keep the first instance.
 */
public class AppGlobals {

    private static final String TAG = "obrevel";

    public static volatile AppGlobals instance;

    public static synchronized void init(Context context) {
        if (instance == null && context != null) {
            instance = new AppRuntime(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    /** Shows a short toast on the main thread; does nothing before {@link #init(Context)}. */
    public static void toast(final String message) {
        final AppGlobals globals = instance;
        if (globals == null) {
            return;
        }
        final AppRuntime runtime = (AppRuntime) globals;
        Handler handler = runtime.getMainHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(runtime.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
