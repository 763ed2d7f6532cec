package com.seltalia.gnews.ui;

import static com.seltalia.gnews.ui.AwardScreensTest.awardScreen;
import static com.seltalia.gnews.ui.AwardScreensTest.redPacket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.ad.AdManager;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.HighTaskManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.mvp.model.GromoreFlagBean;
import com.seltalia.gnews.mvp.model.UserTaskMsgBean;
import com.seltalia.gnews.network.ApiService;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.RedAwardActivity;
import com.seltalia.gnews.ui.activitys.WithdrawActivity;
import com.seltalia.gnews.ui.widgets.HighTintDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The ad flows with the GroMore stand-in's ads, as the screens ask for them: the full-screen video
 * and its one-step fallback, failures reaching the screen, the scene and withdraw interstitials,
 * the high-task hint and the ad config from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest extends StandInTest {

    /**
     * The toast the screens show when no video could be loaded or shown.
     */
    private static final String BUSY = "活动太火爆了，请稍候再试。";

    private BackendStandIn.User user;

    @Before
    public void setUp() throws Exception {
        // Five videos are left and the rate stays at 100; tests that need the full-screen type set
        // the rate to 0.
        AppConfig.videoSurplus = 5;
        AdConfigManager.INSTANCE.setVideoRateInVideoAndFull(100);
        // Clears earlier dialogs so that getLatestDialog returns only dialogs this test opened.
        ShadowDialog.reset();
        user = logInWithWechat();
    }

    @After
    public void adsWork() {
        GMMediationAdSdk.failLoads = false;
        GMMediationAdSdk.failShows = false;
        AdConfigManager.INSTANCE.saveGromoreFlags(new GromoreFlagBean());
    }

    @Test
    public void fullScreenVideoAtRateZeroFallsBackOnceThenPlaysPreloaded() throws Exception {
        int coins = user.coin;
        AdConfigManager.INSTANCE.setVideoRateInVideoAndFull(0);
        RedAwardActivity red = redPacket("HOME_BUBBLE1");
        // The preload runs while the full-screen switch is off, so the click below finds nothing
        // held and has to load a video.
        nothingPreloaded(red, "GROMORE_LOAD_FULL");
        red.findViewById(R.id.ivRedAwardVedio).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "正在获取视频"
        await(() -> count("/api/reportAddCoinMsg") == 1 && count("/api/reporGromeEcpm") == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4", server.lastRequest("/api/reporGromeEcpm").bodyString("adType"));
        // Once the video has played, the red packet starts the award screen.
        assertEquals(AwardActivity.class.getName(), shadowOf(red).getNextStartedActivity().getComponent().getClassName());

        // its show preloaded the next full-screen video: it plays at once
        ShadowDialog.reset();
        // The dialogs were just reset, so a null latest dialog below means this click opened no
        // waiting dialog: it used the earlier show's preload.
        redPacket("HOME_BUBBLE2").findViewById(R.id.ivRedAwardVedio).performClick();
        await(() -> count("/api/reportAddCoinMsg") == 2 && count("/api/reporGromeEcpm") == 2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("4", server.lastRequest("/api/reporGromeEcpm").bodyString("adType"));
        // The two video claims together raise the server-side balance by 300.
        assertEquals(coins + 300, user.coin);
    }

    @Test
    public void failedShowsAndLoadsEndInTheToast() throws Exception {
        RedAwardActivity red = redPacket("HOME_BUBBLE1");
        // Preloads with every switch on, then drains, so one video is held before the click.
        AdManager.Companion.getInstance().preload(red, true);
        drain();
        // the preloaded video fails to show: the fallback's does too
        GMMediationAdSdk.failShows = true;
        red.findViewById(R.id.ivRedAwardVedio).performClick();
        await(() -> BUSY.equals(ShadowToast.getTextOfLatestToast()));
        // A failed show also dismisses the waiting dialog; it is not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // nothing loads: nothing preloaded, the fallback's load fails
        ShadowToast.reset();
        GMMediationAdSdk.failShows = false;
        GMMediationAdSdk.failLoads = true;
        // The toast was reset just before, so the wait below cannot match the first failure's
        // toast.
        RedAwardActivity again = redPacket("HOME_BUBBLE2");
        again.findViewById(R.id.ivRedAwardVedio).performClick();
        await(() -> BUSY.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(red).getNextStartedActivity());
        assertNull(shadowOf(again).getNextStartedActivity());
        // Neither failure started the award screen or reported coins.
        assertEquals(0, count("/api/reportAddCoinMsg"));
    }

    @Test
    public void showWhileThePreloadIsUnderAMinuteOldFallsBackWithoutAShowFailure() throws Exception {
        AdConfigManager.INSTANCE.setVideoRateInVideoAndFull(0);
        RedAwardActivity red = redPacket("HOME_BUBBLE1");
        nothingPreloaded(red, "GROMORE_LOAD_FULL");
        // Without a drain, this preload's answer has not arrived when the click comes, so the show
        // cannot use it and loads a new video.
        AdManager.Companion.getInstance().preload(red, true); // its answer still queued
        red.findViewById(R.id.ivRedAwardVedio).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> count("/api/reportAddCoinMsg") == 1);
        drain();
        // The fallback's ad was reported as loaded (event 0). No show failure (event 7) was
        // reported for the preload still in flight.
        assertTrue(adEvent("0", "HOME_BUBBLE1"));
        assertFalse(adEvent("7", "HOME_BUBBLE1"));
    }

    @Test
    public void interstitialsPlayOnTheWithdrawPageAndWhenTheAwardCloses() throws Exception {
        // At 100, the withdraw page asks for an interstitial every time it opens.
        AdConfigManager.INSTANCE.setCashOutInsertScreenRate(100);
        // the withdraw page asks for one; the one loaded by then plays there
        Robolectric.buildActivity(WithdrawActivity.class).setup().pause().stop().destroy();
        drain();
        // a new code after that load, the mediation config in (as after consent): the next load takes
        // the new code at once, the ad shown keeps its own in its reports
        AdConfigManager.INSTANCE.initAdSdk(RuntimeEnvironment.getApplication());
        // The new code is written under both keys after the earlier load, so the ad shown was
        // loaded with the old code.
        TrayStore.getInstance().putString("NEW_IN_COMMON_NEW_INTERSTITIALID", "947999999");
        TrayStore.getInstance().putString("IN_COMMON_NEW_INTERSTITIALID", "947999999");
        Robolectric.buildActivity(WithdrawActivity.class).setup();
        await(() -> adEvent("3", "CARRIER_WITH_CASH") && adEvent("5", "CARRIER_WITH_CASH") && count("/api/reporGromeEcpm") == 1);
        // The show event and event 5 report the same id, the one the ad was loaded with, not the
        // new code.
        assertEquals(adId("3", "CARRIER_WITH_CASH"), adId("5", "CARRIER_WITH_CASH"));
        assertEquals("3", server.lastRequest("/api/reporGromeEcpm").bodyString("adType"));
        // Interstitial ecpm reports carry isAddCoin false.
        assertEquals("false", server.lastRequest("/api/reporGromeEcpm").bodyString("isAddCoin"));

        // the next loaded behind it plays as the award screen closes
        awardScreen("SIGN", 200).pause().stop().destroy();
        // Waits only for the show event of the closing interstitial, reported under its own
        // carrier.
        await(() -> adEvent("3", "SENCEFULL_PRE"));
    }

    @Test
    public void highTaskHintShowsWhenACoinVideoStarts() throws Exception {
        // startStandIn turned the hint off with 0; this turns it on so it can appear when the
        // video starts.
        HighTaskManager.getInstanceLazy().configureTint(true, 100); // as the news tab sets it
        redPacket("HOME_BUBBLE1").findViewById(R.id.ivRedAwardVedio).performClick();
        await(() -> count("/api/reportAddCoinMsg") == 1);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HighTintDialog);
        assertTrue(hint.isShowing());
        // Advances the main looper's clock by 6 s; the hint dismisses itself within that time
        // without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(hint.isShowing());
    }

    @Test
    public void adsLoadTheServersCodesAndFollowItsSwitches() throws Exception {
        UserTaskMsgBean hall = ApiService.ApiServiceHolder.buildService().getHallBaseMsg().toBlocking().first().getData();
        for (int sync = 0; sync < 2; sync++) { // as each tab's showUserTask saves it
            // The getters must return the same codes after the second save as after the first; the
            // codes are compared exactly as the server sent them.
            AdConfigManager.INSTANCE.saveAdConfig(hall.getGromoreAppid(), hall.getGromoreAdcodes());
            assertEquals("948000002", AdConfigManager.INSTANCE.getVideoAdId());
            assertEquals("947000004", AdConfigManager.INSTANCE.getFullScreenAdId());
            assertEquals("947000005", AdConfigManager.INSTANCE.getNewInterstitialAdId());
            assertEquals("946000003", AdConfigManager.INSTANCE.getExpressAdId());
        }
        assertEquals("5300001", AdConfigManager.INSTANCE.getTtAdAppId());

        // express ads and both videos switched off
        AdConfigManager.INSTANCE.saveGromoreFlags(new GromoreFlagBean(true, false, true, false, false));
        AwardActivity award = awardScreen("HOME_BUBBLE1", 0).get();
        drain();
        // With express ads off, the award screen adds nothing to its ad container.
        assertEquals(0, ((ViewGroup) award.findViewById(R.id.fl_ad_award)).getChildCount());
        RedAwardActivity red = redPacket("HOME_BUBBLE1");
        AdManager.Companion.getInstance().preload(red, true);
        red.findViewById(R.id.ivRedAwardVedio).performClick();
        // The toast is checked right after the click, without waiting: with both video types off,
        // the screen refuses at once.
        assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
        drain();
        // No ad was asked for (event 6), even after the preload.
        assertFalse(adEvent("6", "HOME_BUBBLE1"));
    }

    /** The ad type the rate picks is preloaded while its switch is off: it holds nothing. */
    private static void nothingPreloaded(RedAwardActivity red, String switchKey) {
        // The switch is restored right after the preload, so only this one preload is affected.
        TrayStore.getInstance().putBoolean(switchKey, false);
        AdManager.Companion.getInstance().preload(red, true);
        TrayStore.getInstance().putBoolean(switchKey, true);
    }

    /** The ad id the stand-in was told with that ad event for the carrier. */
    private String adId(String event, String carrier) {
        // Returns the adId of the first matching report, or null when none matches.
        for (BackendStandIn.Recorded request : server.requests()) {
            if (request.path.equals("/stasticis/adCall/add") && event.equals(request.bodyString("event"))
                    && carrier.equals(request.bodyString("carrierType"))) {
                return request.bodyString("adId");
            }
        }
        return null;
    }

    /** Whether the stand-in was told of that ad event (6 asked, 0 loaded, 3 shown, 7 show failed) for the carrier. */
    private boolean adEvent(String event, String carrier) {
        return adId(event, carrier) != null; // every ad event carries an id, "" when it has none
    }
}
