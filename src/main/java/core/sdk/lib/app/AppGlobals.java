/*
 * Holds the SDK's process-wide runtime in one volatile static field. init stores a new AppRuntime
 * built on the application context when none exists or the stored one wraps a different context.
 * Other code, such as DisplayUtil, reads the field and casts it to AppRuntime. toast and log are
 * static pass-throughs.
 */
package core.sdk.lib.app;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.seltalia.gnews.utils.LogUtil;

/**
 * The SDK's global singleton. {@link #init(Context)} creates it (as an {@link AppRuntime}) around
 * the application context; later calls keep it while that application runs.
 */
public class AppGlobals {

    private static final String TAG = "obrevel";

    /**
     * In the shown code only init writes this field, and it always stores an AppRuntime. The field
     * is volatile so that readers on other threads see the new object without taking the lock.
     */
    public static volatile AppGlobals instance;

    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // Falls back to the given context when it has no application context, so init never stores
        // a null context.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A repeat call for the same application keeps the existing runtime, with its executor and
        // handler.
        if (instance == null || ((AppRuntime) instance).context != application) {
            instance = new AppRuntime(application);
        }
    }

    public static void toast(String message) {
        ToastUtils.show(message);
    }

    public static void log(String message) {
        LogUtil.d(TAG, message);
    }
}
