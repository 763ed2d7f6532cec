/*
 * Launches SplashNewActivity with the App subclass as the application, so each test can count
 * calls to initAfterAgreement. The consent dialog appears only while the TrayStore flag
 * loan_permission_flag is unset. Agreeing clears that flag and is_first_agree_btn and runs the
 * init once; a second later the splash starts MainActivity. With APP_SWITCH_ON false the splash
 * starts HintActivity instead, and after a few seconds both screens finish and the process is
 * killed.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.ui.activitys.HintActivity;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.ui.activitys.SplashNewActivity;
import com.seltalia.gnews.ui.activitys.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.base.manager.AppManager;

/** The launch: consent on the first start, straight on later, the hint when the server switch is off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SplashTest.App.class)
public class SplashTest extends StandInTest {

    /** The real application, counting the SDK start that consent triggers. */
    public static class App extends WenshuApplication {
        /**
         * Static so the tests can read it; setUp sets it back to zero before every test.
         */
        static int agreed;

        @Override
        public void initAfterAgreement() {
            // Counted before delegating, so each consent shows as exactly one call.
            agreed++;
            super.initAfterAgreement();
        }
    }

    @Before
    public void setUp() {
        AppManager.getActivityStack().clear();
        App.agreed = 0;
    }

    @Test
    public void firstStartAsksConsentThenGoesToMain() {
        // setup runs the splash through onResume, and the consent dialog is already showing when
        // it returns.
        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Declining leaves the dialog open and only shows a toast.
        dialog.findViewById(R.id.btn_dialogper_back).performClick();
        assertEquals("请您同意授权,否则将无法使用APP功能", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Each link view is paired with the title string it must pass on; the urls array is read
        // with the same index.
        int[][] links = {{R.id.tv_dialogper_agreement, R.string.register_name},
                {R.id.tv_dialogper_policy, R.string.privacy_name}};
        String[] urls = {ServerUrls.AppUrls.getRegisterUrl(), ServerUrls.AppUrls.getPrivacyUrl()};
        for (int i = 0; i < links.length; i++) {
            dialog.findViewById(links[i][0]).performClick();
            Intent web = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(splash.getString(links[i][1]), web.getStringExtra("web_title"));
            assertEquals(urls[i], web.getStringExtra("web_url"));
            // Both addresses are built on the test server's base URL under /h5/.
            assertTrue(urls[i].startsWith(server.getBaseUrl() + "/h5/"));
        }
        // Opening the agreements is not consent, so the init has not run yet.
        assertEquals(0, App.agreed);

        dialog.findViewById(R.id.btn_dialogper_next).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(TrayStore.getInstance().getBoolean("loan_permission_flag", true));
        assertFalse(TrayStore.getInstance().getBoolean("is_first_agree_btn", true));
        assertEquals(1, App.agreed);
        // back is blocked on the splash
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());

        // One second after consent the splash starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondStartSkipsConsent() {
        // With the flag already false no dialog is shown, and the splash never calls
        // initAfterAgreement.
        TrayStore.getInstance().putBoolean("loan_permission_flag", false);
        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, App.agreed);
    }

    @Test
    public void switchOffShowsTheHintThenClosesTheApp() {
        TrayStore.getInstance().putBoolean("APP_SWITCH_ON", false);
        Activity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // The hint is started from the application context rather than the splash, so it is read
        // from the application's shadow.
        Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
        assertTrue(hint.getBooleanExtra("HINT_FLAG", false));
        assertEquals(0, hint.getIntExtra("HINT_PAGETYPE", -1));

        Activity hintScreen = Robolectric.buildActivity(HintActivity.class, hint).setup().get();
        // Four seconds cover the hint's timer. Afterwards the splash has started nothing else,
        // both screens are finishing, and ShadowProcess has recorded the kill without ending the
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(hintScreen.isFinishing());
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
