/*
 * Turns developer settings on through Settings.Global, then opens WebActivity and checks that the
 * application starts HintActivity with page type 1 and HINT_FLAG false. The hint screen is built
 * from that same intent and must show HINT_TEXT, ignore back, send its button to the development
 * settings screen, and finish after 600 ms, while the screen beneath stays open and the process is
 * not killed.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.ui.activitys.HintActivity;
import com.seltalia.gnews.ui.activitys.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import app.core.base.manager.AppManager;

/** Developer options on: a screen coming to the front brings the hint, whose button opens their settings. */
@RunWith(RobolectricTestRunner.class)
public class HintActivityTest extends StandInTest {

    @Before
    public void setUp() {
        // The activity stack and the record of killed processes are static, so both are emptied
        // before each test to stop earlier tests from changing these checks.
        AppManager.getActivityStack().clear();
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void developerOptionsHintOpensTheirSettingsAndCloses() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Activity screen = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The hint is started through the application, so it is read from the application's shadow
        // and not from the screen's.
        Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals(1, hint.getIntExtra("HINT_PAGETYPE", -1));
        // The default here is true, so a false result shows the extra is present and set to false.
        assertFalse(hint.getBooleanExtra("HINT_FLAG", true));

        Activity hintScreen = Robolectric.buildActivity(HintActivity.class, hint).setup().get();
        assertEquals(hint.getStringExtra("HINT_TEXT"),
                ((TextView) hintScreen.findViewById(R.id.tv_hint_text)).getText().toString());
        hintScreen.onBackPressed();
        assertFalse(hintScreen.isFinishing());

        hintScreen.findViewById(R.id.btn_hint_next).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                shadowOf(hintScreen).getNextStartedActivity().getAction());
        // The hint screen finishes only after the looper moves on, not at the moment the settings
        // screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(hintScreen.isFinishing());
        assertFalse(screen.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
