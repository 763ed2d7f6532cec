/*
 * Reads display metrics for screen size and dp conversion. getDisplayMetrics uses the SDK
 * runtime's context once AppGlobals.init has stored one, and the system resources before that.
 * Width and dp2px both go through it.
 */
package core.sdk.lib.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;

/** Screen metrics, from the SDK's context once it is set, otherwise from the system. */
public class DisplayUtil {

    private static final DisplayUtil INSTANCE = new DisplayUtil();

    public static DisplayUtil getInstance() {
        return INSTANCE;
    }

    public DisplayMetrics getDisplayMetrics() {
        AppGlobals globals = AppGlobals.instance;
        if (globals != null) {
            return ((AppRuntime) globals).context.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }
}
