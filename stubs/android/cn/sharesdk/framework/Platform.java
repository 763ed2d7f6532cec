// Stand-in for the closed ShareSDK (cn.sharesdk.framework.Platform), a sign-in platform. It signs in one
// local test account without leaving the app: authorize() marks the platform authorized, and
// showUser(null) answers ACTION_USER_INFOR with that account's profile. Answers are posted to the main
// thread, as the SDK answers later than the call.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlatformActionListener listener;
    private boolean authorized;

    public abstract String getName();

    /** The profile of the local test account, under the field names the platform answers with. */
    protected abstract HashMap<String, Object> testUser();

    /** Whether the platform's client app is installed; the stand-in is its own client. */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * No listener callback fires here, whereas ShareSDK reports the authorization result to the
     * platform's listener.
     */
    public void authorize() {
        authorized = true;
    }

    public void showUser(String account) {
        authorized = true;
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final HashMap<String, Object> res = testUser();
        MAIN.post(() -> l.onComplete(this, ACTION_USER_INFOR, res));
    }
}
