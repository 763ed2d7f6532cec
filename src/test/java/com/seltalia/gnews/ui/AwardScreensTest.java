/*
 * Drives RedAwardActivity and AwardActivity under Robolectric against the test server that
 * StandInTest provides. It asserts on the requests that server recorded, the coin balance it keeps
 * for the user, and the toasts, dialogs and intents the screens produce. Each test logs a user in,
 * then opens screens through redPacket or awardScreen; both advance the main looper one second
 * before building, so repeated screens pass the click filter. setUp fixes static ad settings,
 * clears recorded dialogs and grants usage access, and single tests change these afterwards.
 * Asynchronous work is waited on with await and drain, not fixed sleeps.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.ad.AdManager;
import com.seltalia.gnews.common.watch.InAppInstallService;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.RedAwardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

/**
 * The red packet and award screens against the backend stand-in, with the GroMore stand-in's ads:
 * the video reward, the award's reports and refresh, its countdown, ordinary and high claims.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardScreensTest extends StandInTest {

    /**
     * The server's record of the logged-in user; its coin and today counts change as the app
     * reports, so assertions read it right after awaiting the matching requests.
     */
    private BackendStandIn.User user;

    @Before
    public void setUp() {
        // Static values shared by every test in the process, so each test starts from them;
        // videoLimitReachedPlaysNothing lowers the allowance to 0 after this runs.
        AppConfig.videoSurplus = 5;
        AdConfigManager.INSTANCE.setVideoRateInVideoAndFull(100);
        // ShadowDialog keeps the latest dialog across tests, so it must be cleared here for
        // assertNull on getLatestDialog to mean that no dialog appeared in this test.
        ShadowDialog.reset();
        // Granted by default; highRewardWithoutUsageAccessAsksForIt revokes it to reach the
        // permission dialog.
        usageAccess(AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void redPacketVideoRewardOpensTheAwardWithTheSameExtras() throws Exception {
        user = logInWithWechat();
        // Balance before any claim; every later expected sum is relative to it.
        int coins = user.coin;
        // nothing preloaded (the video switch was off at the last preload): the one-step fallback plays
        RedAwardActivity red = redPacket("HOME_BUBBLE1");
        TrayStore.getInstance().putBoolean("GROMORE_LOAD_VEDIO", false);
        AdManager.Companion.getInstance().preload(red, true);
        TrayStore.getInstance().putBoolean("GROMORE_LOAD_VEDIO", true);
        assertEquals("气泡红包", text(red, R.id.tvRedAwardText));

        red.findViewById(R.id.ivRedAwardVedio).performClick();
        // The reward sends two reports, a coin report and a /api/reporGromeEcpm report; waiting on
        // both ensures the award screen has already been started.
        await(() -> count("/api/reportAddCoinMsg") == 1 && count("/api/reporGromeEcpm") == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "正在获取视频" loader, shown and hidden
        // The award screen must get the red packet's own extras unchanged, as set by redPacket:
        // 100 coins, 1 coupon, the carrier and key-1.
        Intent award = shadowOf(red).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), award.getComponent().getClassName());
        assertEquals("HOME_BUBBLE1", award.getStringExtra("main_carrier_type"));
        assertEquals(100, award.getIntExtra("main_cur_coin", 0));
        assertEquals(1, award.getIntExtra("main_cur_coupons", 0));
        assertEquals("key-1", award.getStringExtra("main_extra_id"));
        // The server credited the 100 coins once and counted one GROMORE_VEDIO view for today.
        assertEquals(coins + 100, user.coin);
        assertEquals(1, user.today("GROMORE_VEDIO"));

        red.findViewById(R.id.ivRedAwardClose).performClick();
        assertTrue(red.isFinishing());

        // the show preloaded the next video: it plays at once, without the loader
        ShadowDialog.reset();
        RedAwardActivity second = redPacket("HOME_BUBBLE2");
        second.findViewById(R.id.ivRedAwardVedio).performClick();
        await(() -> count("/api/reportAddCoinMsg") == 2);
        assertNull(ShadowDialog.getLatestDialog());
        // The intent again carries 100, yet the balance rises by 200 more, so the credited amount
        // is not the intent's main_cur_coin.
        assertEquals(coins + 300, user.coin);
    }

    @Test
    public void videoLimitReachedPlaysNothing() throws Exception {
        user = logInWithWechat();
        // With no videos left, the click must stop before any loader, started screen or coin
        // report.
        AppConfig.videoSurplus = 0;
        RedAwardActivity red = redPacket("CHALLENGE_VEDIO");
        assertEquals("红包奖励", text(red, R.id.tvRedAwardText));
        red.findViewById(R.id.ivRedAwardVedio).performClick();
        // Lets the click's posted work run before the toast is read.
        drain();
        assertEquals("今日视频已看完，请明天再来吧", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(red).getNextStartedActivity());
        assertEquals(0, count("/api/reportAddCoinMsg"));
    }

    @Test
    public void awardShowsTheRewardAndCoinsTheAdAndClosesAfterItsCountdown() throws Exception {
        user = logInWithWechat();
        ActivityController<AwardActivity> controller = awardScreen("SIGN", 200);
        AwardActivity award = controller.get();
        // The content line ends with the intent's coin, +200.
        assertTrue(text(award, R.id.tvAwardContent).endsWith("+200"));
        // The cash line is filled from the server's balance asynchronously, hence await instead of
        // a direct read.
        await(() -> text(award, R.id.tvAwardCash).equals("(当前金币数：5000≈0.50元)"));
        assertTrue(((ViewGroup) award.findViewById(R.id.fl_ad_award)).getChildCount() > 0);

        // While the countdown runs, the back button is hidden and the back key is consumed:
        // onKeyDown returns true instead of closing the screen.
        assertFalse(award.findViewById(R.id.ivAwardBack).isShown());
        assertTrue(award.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Three seconds of main-looper time let the countdown end, which shows the back button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(award.findViewById(R.id.ivAwardBack).isShown());
        award.findViewById(R.id.ivAwardBack).performClick();
        assertTrue(award.isFinishing());
        controller.pause().stop().destroy();
        // The interstitial request is checked only after the full lifecycle has ended.
        await(() -> interstitialTried());
    }

    @Test
    public void excludedCarriersCloseWithoutTheInterstitial() throws Exception {
        user = logInWithWechat();
        // Both carriers are opened with 0 coins and taken all the way to destroy; neither may
        // produce the SENCEFULL_PRE ad call.
        for (String carrier : new String[]{"CHALLENGE_TURN", "WITHDRAWAL_SIGN_SUCCEED"}) {
            awardScreen(carrier, 0).pause().stop().destroy();
        }
        // Drained before the negative check, so that a late request would already be recorded.
        drain();
        assertFalse(interstitialTried());
    }

    @Test
    public void ordinaryClaimPlaysTheVideoOnlyForVideoCarriers() throws Exception {
        user = logInWithWechat();
        int coins = user.coin;
        AwardActivity award = awardScreen("HOME_BUBBLE2", 0).get();
        // The high button's label marks the screen's data as loaded before the ordinary claim is
        // clicked.
        await(() -> text(award, R.id.tvAwardHigh).equals("超级加倍领取"));
        assertEquals("普通领取", text(award, R.id.tvAwardLeftBtnNext));
        award.findViewById(R.id.tvAwardLeftBtnNext).performClick();
        await(() -> count("/api/reportAddCoinMsg") == 1);
        // The ordinary claim credits 200 although the intent carried 0, so the amount for
        // HOME_BUBBLE2 is set by the server.
        assertEquals(coins + 200, user.coin);

        // a second claim of the bubble before it refilled is refused
        AwardActivity again = awardScreen("HOME_BUBBLE2", 0).get();
        await(() -> text(again, R.id.tvAwardHigh).equals("超级加倍领取"));
        again.findViewById(R.id.tvAwardLeftBtnNext).performClick();
        await(() -> "气泡还在生成中，请稍后再来".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins + 200, user.coin);

        // This carrier plays no video: the button finishes the screen at once and sends no coin
        // report, so the count stays at 2, the paid claim and the refused one.
        AwardActivity noVideo = awardScreen("EATMEAL_SUBSIDY_NOT", 0).get();
        assertEquals("还未到吃饭时间", text(noVideo, R.id.tvAwardContent));
        noVideo.findViewById(R.id.tvAwardLeftBtnNext).performClick();
        assertTrue(noVideo.isFinishing());
        assertEquals(2, count("/api/reportAddCoinMsg"));
    }

    @Test
    public void highRewardWithoutUsageAccessAsksForIt() throws Exception {
        user = logInWithWechat();
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<AwardActivity> controller = awardScreen("HOME_BUBBLE1", 0);
        AwardActivity award = controller.get();
        await(() -> text(award, R.id.tvAwardHigh).equals("超级加倍领取"));
        award.findViewById(R.id.tvAwardHigh).performClick();
        drain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开启使用记录权限", ((android.widget.TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
        // No service is started without usage access, so no install watching begins.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, count("/api/reportAddCoinMsg"));

        // refreshed on resumes, then closed: its button's pulse stops with it (no frames from here,
        // so an endless animation stays running until it is stopped)
        dialog.dismiss();
        ShadowChoreographer.setPaused(true);
        for (int resume = 0; resume < 2; resume++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the resume filter
            controller.pause().resume();
            drain();
            // Lets the delayed work posted by each resume run before the next cycle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        controller.pause().stop().destroy();
        // Counts animators still registered; zero means destroy stopped every animation the
        // resumes started.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void highRewardPaysAfterTheInstalledAppWasTriedThirtySeconds() throws Exception {
        user = logInWithWechat();
        int coins = user.coin;
        ActivityController<AwardActivity> controller = awardScreen("HOME_BUBBLE1", 0);
        AwardActivity award = controller.get();
        await(() -> text(award, R.id.tvAwardHigh).equals("超级加倍领取"));
        award.findViewById(R.id.tvAwardHigh).performClick();
        // the high video's close claims before any trial: refused
        await(() -> count("/api/reportAddCoinMsg") == 1);
        drain();
        assertEquals("请先下载安装并试玩30秒", ShadowToast.getTextOfLatestToast());

        // the app from the video is installed: the watcher's service relays it
        Context app = RuntimeEnvironment.getApplication();
        // The high click started InAppInstallService; building it from that exact intent creates
        // the watcher that receives PACKAGE_ADDED.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InAppInstallService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(InAppInstallService.class, service).create();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.trial")));
        // The install is saved with its package, and the carrier's day status becomes 3; the
        // status is read from the last request after a null check, because that request may not
        // exist yet.
        await(() -> count("/api/saveInstallAppRecord") == 1 && server.lastRequest("/api/setStatusInOneDayByCarrierType") != null
                && "3".equals(server.lastRequest("/api/setStatusInOneDayByCarrierType").bodyString("status")));
        assertEquals("com.example.trial", server.lastRequest("/api/saveInstallAppRecord").bodyString("pkg"));

        // back from 40 s in the app: the trial counts and the high amount is paid
        long now = System.currentTimeMillis();
        // Forty seconds of foreground time inside the last minute, more than the trial asks for.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.trial")
                        .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(40_000).build());
        // Moves past the resume filter, so the resume below is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        await(() -> count("/api/setStatusInOneDayByCarrierType") == 2);
        assertEquals("1", server.lastRequest("/api/setStatusInOneDayByCarrierType").bodyString("status"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the claim follows 1 s later
        // The server pays 3000 for the high claim, although the intent's coin was 0.
        await(() -> user.coin == coins + 3000);
        assertTrue(text(award, R.id.tvAwardHighContent).contains("+3000"));

        // the button reports it once more and closes: that claim is refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This click sends a third coin report that is refused; the count of 3 is the refused
        // pre-trial claim, the paid claim and this one.
        award.findViewById(R.id.tvAwardHigh).performClick();
        assertTrue(award.isFinishing());
        await(() -> count("/api/reportAddCoinMsg") == 3);
        assertEquals(coins + 3000, user.coin);
    }

    /**
     * Returns a RedAwardActivity already created, started and resumed, with 100 coins, 1 coupon,
     * the carrier and extra id key-1.
     */
    static RedAwardActivity redPacket(String carrier) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click filter
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedAwardActivity.class)
                .putExtra("main_cur_coin", 100).putExtra("main_cur_coupons", 1)
                .putExtra("main_carrier_type", carrier).putExtra("main_extra_id", "key-1");
        return Robolectric.buildActivity(RedAwardActivity.class, intent).setup().get();
    }

    /**
     * Returns the controller instead of the activity, so tests can drive pause, resume and
     * destroy; coupons and extra id are left unset.
     */
    static ActivityController<AwardActivity> awardScreen(String carrier, int coin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwardActivity.class)
                .putExtra("main_cur_coin", coin).putExtra("main_carrier_type", carrier);
        return Robolectric.buildActivity(AwardActivity.class, intent).setup();
    }

    /**
     * Looks through every recorded request for an ad call with carrier SENCEFULL_PRE, ignoring
     * order and count.
     */
    private boolean interstitialTried() {
        for (BackendStandIn.Recorded request : server.requests()) {
            if (request.path.equals("/stasticis/adCall/add") && "SENCEFULL_PRE".equals(request.bodyString("carrierType"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the usage-stats app op for this app's uid and package in the shadow AppOpsManager,
     * which decides whether the high claim may go on or asks for access.
     */
    private static void usageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }
}
