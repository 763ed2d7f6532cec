/*
 * Exercises MainActivity on several fronts: its tab switching for a guest and for a user, the type
 * extra delivered to a running screen, the double back press that ends the process, and the
 * reading-time report made on leaving the news tab. The screen reads process-wide singletons:
 * AppConfig.currentTab, NewsTimeManager and CsjBannerManager. Because Robolectric keeps statics
 * between tests, setUp resets them before each test and tearDown stops the banner rounds again. A
 * test logs in with logInWithWechat when a tab needs a user, then judges the screen by the one
 * visible fragment that shown finds and by the requests `server` recorded.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.manager.CsjBannerManager;
import com.seltalia.gnews.manager.NewsDataManager;
import com.seltalia.gnews.manager.NewsTimeManager;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.ui.activitys.WxLoginActivity;
import com.seltalia.gnews.ui.fragment.MainVedioFragment;
import com.seltalia.gnews.ui.fragment.MyFragment;
import com.seltalia.gnews.ui.fragment.NewsFragment;
import com.seltalia.gnews.ui.fragment.TasksFragment;
import com.seltalia.library.widgets.BrowserLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The main screen against the backend stand-in: the news tab first, the login-gated tabs, the
 * {@code type} extra, the back-twice exit and the reading-time report on leaving the news tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

    @Before
    public void setUp() {
        // process-wide state the main screen reads
        AppConfig.currentTab = 0;
        // The stopwatch is stopped and zeroed, so that seconds counted in an earlier test never
        // reach this test's reports.
        NewsTimeManager.getInstanceLazy().stop();
        NewsTimeManager.getInstanceLazy().reset();
        // Banner rounds left running would add report requests to this test's counts.
        CsjBannerManager.INSTANCE.stop();
        // backTwiceWithinTwoSecondsExits checks wasKilled, so kills recorded by earlier tests are
        // cleared first.
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        // The rounds are stopped again so that none keeps running after the test.
        CsjBannerManager.INSTANCE.stop();
    }

    @Test
    public void newsTabFirstAndEachTabOpensItsFragmentWithItsFirstData() throws Exception {
        // a guest: the news tab with the bottom packet from the server; gated tabs open the login
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv4 is not in place right after setup, so the test waits for it before reading the
        // bottom packet.
        await(() -> main.findViewById(R.id.tv4) != null);
        assertTrue(shown(main) instanceof NewsFragment);
        assertEquals("进度:0/10", text(main, R.id.tv4));
        // For a guest, the tasks tab starts the login screen and the news tab stays shown.
        main.findViewById(R.id.tab_rl_four).performClick();
        assertEquals(WxLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof NewsFragment);

        // The login happens while this activity stays alive, and the same tab click now opens the
        // fragment.
        BackendStandIn.User user = logInWithWechat();

        main.findViewById(R.id.tab_rl_four).performClick();
        assertTrue(shown(main) instanceof TasksFragment);
        // The task list fills asynchronously, and the checks below read its first row.
        await(() -> ((RecyclerView) main.findViewById(R.id.recy_tasks)).getChildCount() > 0);
        assertEquals(String.valueOf(user.diamonds), text(main, R.id.tv_task_coupons));
        assertEquals("0/10", text(main, R.id.item_task_progress));

        main.findViewById(R.id.tab_rl_five).performClick();
        assertTrue(shown(main) instanceof MyFragment);
        // The gold line joins user.cash() and user.coin in this shape; for 0.5 and 5000 it reads
        // 0.5元, a line break, then 我的金币 5000.
        await(() -> text(main, R.id.tv_my_gold).equals(user.cash() + "元\n我的金币 " + user.coin));
        assertEquals(user.wxNickname, text(main, R.id.tv_my_id));

        main.findViewById(R.id.tab_rl_two).performClick();
        assertTrue(shown(main) instanceof MainVedioFragment);
        BrowserLayout videos = main.findViewById(R.id.blShortVedio);
        // The video tab's browser is judged by the URL it was asked to load, compared with what
        // buildBaiduUrl gives for 1033.
        assertEquals(NewsDataManager.buildBaiduUrl("1033"), shadowOf(videos.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void typeExtraSwitchesTheTabOfTheRunningScreen() throws Exception {
        // The test logs in first, so the gated tabs switch instead of starting the login screen.
        logInWithWechat();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // The five arrays line up by index: type extra, expected fragment, currentTab value and
        // the selected tab label. An unknown type falls back to the news tab, index 0.
        String[] types = {"FRAGMENT_TAG_FOUR", "FRAGMENT_TAG_FIVE", "FRAGMENT_TAG_TWO", "FRAGMENT_TAG_ONE", "UNKNOWN"};
        Class<?>[] fragments = {TasksFragment.class, MyFragment.class, MainVedioFragment.class,
                NewsFragment.class, NewsFragment.class};
        int[] tabs = {2, 3, 1, 0, 0};
        int[] selected = {R.id.tab_tv_four, R.id.tab_tv_five, R.id.tab_tv_two, R.id.tab_tv_one, R.id.tab_tv_one};
        for (int i = 0; i < types.length; i++) {
            // newIntent hands the intent to the running activity through onNewIntent, so no second
            // screen is created.
            controller.newIntent(new Intent(main, MainActivity.class).putExtra("type", types[i]));
            // Fragment transactions commit on the main looper, so the looper is idled before the
            // fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // types[i] is the assertion message and names the case that failed.
            assertEquals(types[i], fragments[i], shown(main).getClass());
            assertEquals(types[i], tabs[i], AppConfig.currentTab);
            assertTrue(types[i], main.findViewById(selected[i]).isSelected());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // the window is measured with System.currentTimeMillis(), real time
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Three seconds is past the two-second window, so the next press only warns again.
        Thread.sleep(3000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a second press after 3 s only warns again", main.isFinishing());

        // One second after that press is inside the window, so the third press exits.
        Thread.sleep(1000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // The exit also kills the process; ShadowProcess records the kill instead of ending the
        // test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void leavingTheNewsTabReportsReadingTimeOnlyPastTenSecondsAndStopsTheBanner() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait for the news tab's getHomeRuningMsg means its start has run before the
        // stopwatch is zeroed.
        await(() -> server.lastRequest("/api/getHomeRuningMsg") != null);
        NewsTimeManager.getInstanceLazy().reset(); // the stopwatch counts from here

        // 12 s read, then the tasks tab: 12 s reported
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Leaving news for tasks reports 12 s, which is over the ten-second threshold.
        main.findViewById(R.id.tab_rl_four).performClick();
        await(() -> server.lastRequest("/api/addHomeNewsTime") != null);
        assertEquals("12", server.lastRequest("/api/addHomeNewsTime").bodyString("seconds"));
        // `server` adds the reported seconds to the user, so a report of 12 gives readSeconds 12.
        assertEquals(12, user.readSeconds);

        // back to news (banner rounds start), 8 s read, then the my tab: nothing reported
        // (no waiting in between: the news tab's animations move the clock while the looper idles)
        main.findViewById(R.id.tab_rl_one).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Eight seconds is under the threshold, so nothing is reported, yet the 8 s are kept: the
        // next report is 39 = 8 + 31. The my tab's own requests are awaited so that the report
        // count is read only after the leave has been handled.
        main.findViewById(R.id.tab_rl_five).performClick();
        await(() -> server.lastRequest("/api/getAutoUserHallBaseMsg/base") != null
                && server.lastRequest("/api/getNetworkRuningMsg") != null);
        // The my tab asks for its first page, page 1.
        assertEquals("1", server.lastRequest("/api/getNetworkRuningMsg").bodyString("page"));
        assertEquals(1, count("/api/addHomeNewsTime"));

        // news again for 31 s: a banner round is reported; leaving reports 8 + 31 s and stops the rounds
        main.findViewById(R.id.tab_rl_one).performClick();
        // The second getNetworkRuningMsg marks the start of a banner round on the news tab.
        arrive(() -> count("/api/getNetworkRuningMsg") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        main.findViewById(R.id.tab_rl_two).performClick();
        // Within 31 s one banner round is reported. Leaving then reports 8 + 31 = 39 s, and
        // readSeconds becomes 12 + 39 = 51.
        await(() -> count("/api/addHomeNewsTime") == 2 && count("/api/reportNetWorkRuningMsg") == 1);
        assertEquals("39", server.lastRequest("/api/addHomeNewsTime").bodyString("seconds"));
        assertEquals(12 + 39, user.readSeconds);
        // A second report would appear if the rounds kept running, so after 31 more seconds the
        // count must still be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        drain();
        assertEquals(1, count("/api/reportNetWorkRuningMsg"));
    }

    /** The one tab fragment shown. */
    private static Fragment shown(MainActivity main) {
        // Hidden tab fragments stay in the manager, so only visible ones count. A second visible
        // fragment fails the test, and null is returned when none is visible.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isVisible()) continue;
            assertNull("two tabs shown", shown);
            shown = fragment;
        }
        return shown;
    }
}
