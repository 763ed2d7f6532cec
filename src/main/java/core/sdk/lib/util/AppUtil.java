/*
 * Groups static helpers for the status bar, countdown text and input checks; the only state is the
 * compiled phone pattern.
 */
package core.sdk.lib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;
import java.util.regex.Pattern;

/** The SDK's small utilities. */
public class AppUtil {

    /**
     * Compiled once and reused by every call.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Draws behind a status bar of the given colour resource. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // The translucent flag must be off and the bar-background flag on for setStatusBarColor to
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These flags let the content lay out beneath the status bar; the call replaces any system
        // UI flags set before.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /** Dark status bar text (for a light page) or light text. */
    public static void setStatusBarTextDark(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags so only the light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Seconds as "HH:MM:SS", e.g. 3725 -> "01:02:05". */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not wrapped at 24: 90000 seconds gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static boolean isEmpty(String s) {
        // A string of only spaces also counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isValidMobile(String mobile) {
        // Surrounding spaces are trimmed first, so " 13900000000 " passes.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
