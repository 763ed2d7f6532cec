package core.sdk.lib.app;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.seltalia.gnews.utils.LogUtil;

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

    public static void toast(String message) {
        ToastUtils.show(message);
    }

    public static void log(String message) {
        LogUtil.d(TAG, message);
    }
}
