/*
 * Every activity is pushed onto AppManager's stack when created and removed when destroyed, and
 * dismissHint relies on that stack to find the hint screens. Every resumed screen except the hint
 * runs the device settings check, which can start the hint through showHint. onSwitchOff sets a
 * flag that turns the next dismissHint into exitApp. initAfterAgreement runs from onCreate only
 * when consent is already stored.
 */
package com.seltalia.gnews;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.ObrevelManager;
import com.seltalia.gnews.manager.PrivacyPolicyManager;
import com.seltalia.gnews.manager.TalkingDataManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.VoiceRedEnvelopeManager;
import com.seltalia.gnews.ui.activitys.HintActivity;
import com.seltalia.gnews.utils.AppExitHelper;

import java.util.ArrayList;

import app.core.base.manager.AppManager;

/**
 * The application: holds the app context and the device OAID, keeps AppManager's activity stack
 * through lifecycle callbacks, starts the SDKs once the user has agreed to the privacy terms, and
 * shows or hides the blocking hint screen.
 */
public class WenshuApplication extends Application {

    /**
     * Set first thing in onCreate, so getContext returns null before that.
     */
    private static WenshuApplication instance;

    /** The device OAID, set by IdsCallback once the OAID helper answers; null until then. */
    public static String oaid;

    /** Set by onSwitchOff: dismissing the hint then closes the app. */
    private boolean switchedOff = false;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The hint is skipped so that its own resume does not run the check again and
                // stack another hint on top.
                if (!(activity instanceof HintActivity)) {
                    checkDeviceSettings();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getAppManager().removeActivity(activity);
            }
        });
        // The SDKs start only after consent. The splash screen starts them when the user agrees;
        // on every later start the stored consent starts them here.
        if (!TrayStore.getInstance().getBoolean("loan_permission_flag", true)) {
            initAfterAgreement();
        }
    }

    /** Starts the SDKs that may only run after the user agreed to the privacy terms. */
    public void initAfterAgreement() {
        AdConfigManager.INSTANCE.initAdSdk(this);
        TalkingDataManager.INSTANCE.initTalkingData(this);
        ObrevelManager.INSTANCE.init(this);
        VoiceRedEnvelopeManager.INSTANCE.initVoiceSdk();
        PrivacyPolicyManager.INSTANCE.submitPolicyGrant();
    }

    /**
     * The server switch is off: the app may not be used. A hint tells the user so and, after a
     * 3 s countdown or the button, the app closes.
     */
    public void onSwitchOff() {
        // Set before the hint starts so that any later dismissHint exits; nothing here clears it.
        // Page type 0 gives the hint's button no settings page.
        switchedOff = true;
        showHint("服务维护中，请稍后再试", true, 0);
    }

    /**
     * Developer options (hint page type 1) or accessibility (page type 2) on: the hint asks the
     * user to turn it off, its button opens that settings page, and the check runs again on the
     * next screen that comes to the front.
     */
    private void checkDeviceSettings() {
        ContentResolver resolver = getContentResolver();
        // Developer options are checked first, so with both settings on only that hint shows; the
        // accessibility hint comes on a later resume once developer options are off. An absent
        // setting reads as 0.
        if (Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            showHint("检测到您已开启开发者选项，请关闭后再使用", false, 1);
        } else if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
            showHint("检测到您已开启无障碍服务，请关闭后再使用", false, 2);
        }
    }

    /**
     * Shows the blocking hint screen. With countdown the hint dismisses itself after 3 s;
     * pageType 1 and 2 make its button open developer or accessibility settings first.
     */
    public void showHint(String text, boolean countdown, int pageType) {
        Intent intent = new Intent(this, HintActivity.class);
        // The Application is not an activity, so starting one from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("HINT_TEXT", text);
        intent.putExtra("HINT_FLAG", countdown);
        intent.putExtra("HINT_PAGETYPE", pageType);
        startActivity(intent);
    }

    /** Closes the hint screen; after onSwitchOff it closes the app. */
    public void dismissHint() {
        // Loops over a copy because the stack changes as activities are destroyed. Every hint
        // screen is finished, and one that is already finishing is skipped.
        for (Activity activity : new ArrayList<>(AppManager.getActivityStack())) {
            if (activity instanceof HintActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
        if (switchedOff) {
            exitApp();
        }
    }

    /** Finishes every activity and ends the process. */
    public void exitApp() {
        AppExitHelper.exitApp(this);
    }
}
