/*
 * Drives WrapperActivity under Robolectric against the BackendStandIn server from StandInTest.
 * Wrapper type 4 is the sign-in page and type 3 is the turntable. Each test builds the page, waits
 * with await until the page's data has been drawn, then clicks. It then reads the activity the
 * click started and replays that intent by hand as RedAwardActivity or AwardActivity, because
 * Robolectric only records started activities. The user record returned by logInWithWechat is read
 * directly to check coins, sign days and keys after each claim.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.manager.AppManager;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.network.ApiService;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.RedAwardActivity;
import com.seltalia.gnews.ui.activitys.WrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in page and the turntable (WrapperActivity) against the backend stand-in, with the
 * GroMore stand-in's videos: a sign-in a day, the streak withdrawal, a spin with its key, the
 * bottom rewards, the auto spin and no spins left.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTurnTableTest extends StandInTest {

    /**
     * The logged-in account on the backend: tests seed its signDays and daily map before opening a
     * page and read its coin total after each claim.
     */
    private BackendStandIn.User user;

    @Before
    public void setUp() {
        // These static and stored values outlive a single test, so each one is reset: five videos
        // left, ads off, the video rate set to 100, and the turntable switch off so a spin starts
        // only from a click.
        AppConfig.videoSurplus = 5;
        AppConfig.needShowAd = false;
        AdConfigManager.INSTANCE.setVideoRateInVideoAndFull(100);
        TrayStore.getInstance().putBoolean("TURNTABLE_SWITCH_BUTTON", false);
        // Clears Robolectric's dialog record and the app's activity stack, so a dialog or activity
        // left by an earlier test is not read as this test's.
        ShadowDialog.reset();
        AppManager.getActivityStack().clear();
        user = logInWithWechat();
    }

    @Test
    public void signPageSignsOnceADayThroughItsVideo() throws Exception {
        // Read before the page loads, so the claim can be checked later as exactly coins + 100.
        int coins = user.coin;
        ActivityController<WrapperActivity> page = wrapper(4);
        Button sign = page.get().findViewById(R.id.btnSign);
        // the button reads 立即签到 before the page's data arrives: wait for the hint it brings
        await(() -> text(page.get(), R.id.tv_sign_hint).equals("还需连续签到365天，直接到账"));
        assertEquals("立即签到", sign.getText().toString());
        assertTrue(sign.isEnabled());
        // Seven children: the week strip is laid out once the page's data has arrived.
        assertEquals(7, ((RecyclerView) page.get().findViewById(R.id.rv_sign_list)).getChildCount());

        sign.performClick();
        // The click pays nothing yet; it starts the red packet with carrier SIGN and 100 coins,
        // and the coins arrive only after video(red) plays it.
        Intent red = shadowOf(page.get()).getNextStartedActivity();
        assertEquals("SIGN", red.getStringExtra("main_carrier_type"));
        assertEquals(100, red.getIntExtra("main_cur_coin", 0));
        video(red);
        await(() -> user.coin == coins + 100);
        assertEquals(1, user.signDays);

        // After the reload the sign-in is recorded: the button is disabled and the hint's count
        // drops from 365 to 364.
        reopen(page);
        await(() -> sign.getText().toString().equals("今日已签到"));
        assertFalse(sign.isEnabled());
        assertEquals("还需连续签到364天，直接到账", text(page.get(), R.id.tv_sign_hint));

        // a second sign-in the same day is refused
        video(red);
        // Replaying the same red packet sends a second SIGN claim, so there are two
        // reportAddCoinMsg requests; drain lets the refusal toast post before it is read.
        await(() -> count("/api/reportAddCoinMsg") == 2);
        drain();
        assertEquals("今日次数已用完，请明天再来", ShadowToast.getTextOfLatestToast());
        // A refused claim changes neither the coins nor the sign days.
        assertEquals(coins + 100, user.coin);
        assertEquals(1, user.signDays);
    }

    @Test
    public void aStreakWithdrawsItsCashOnce() throws Exception {
        // A 200-day streak, plus a SIGN entry for yesterday keyed as the date followed by :SIGN,
        // so the page shows the streak as unbroken.
        user.signDays = 200;
        user.daily.put(LocalDate.now().minusDays(1) + ":SIGN", 1);
        ActivityController<WrapperActivity> page = wrapper(4);
        RecyclerView list = page.get().findViewById(R.id.rv_list);
        // Three withdrawal rows. The first can be withdrawn now; the last is disabled, and its bar
        // runs to 365 and stands at the seeded 200.
        await(() -> list.getChildCount() == 3);
        Button first = list.getChildAt(0).findViewById(R.id.btn_open);
        assertEquals("去提现", first.getText().toString());
        assertFalse(list.getChildAt(2).findViewById(R.id.btn_open).isEnabled());
        ProgressBar year = list.getChildAt(2).findViewById(R.id.pb);
        assertEquals(365, year.getMax());
        assertEquals(200, year.getProgress());

        first.performClick();
        // Withdrawing opens AwardActivity as a confirmation with carrier WITHDRAWAL_SIGN_SUCCEED
        // and unit id 1; it is built here by hand to press its button.
        Intent confirm = shadowOf(page.get()).getNextStartedActivity();
        assertEquals("WITHDRAWAL_SIGN_SUCCEED", confirm.getStringExtra("main_carrier_type"));
        assertEquals("1", confirm.getStringExtra("mUnitId"));
        AwardActivity award = Robolectric.buildActivity(AwardActivity.class, confirm).setup().get();
        assertEquals("确定提现0.3元至微信", text(award, R.id.tvAwardContent));
        award.findViewById(R.id.tvAwardHigh).performClick();
        // Confirming sends the cash-out request, and the backend's recorded status 200 shows it
        // was accepted.
        await(() -> server.lastRequest("/api/addCashoutReq/v4") != null);
        assertEquals(200, server.lastRequest("/api/addCashoutReq/v4").status);

        // After a reload the first row reads 已提现 and is disabled, so the streak's cash can be
        // taken only once.
        reopen(page);
        await(() -> ((TextView) list.getChildAt(0).findViewById(R.id.btn_open)).getText().toString().equals("已提现"));
        assertFalse(list.getChildAt(0).findViewById(R.id.btn_open).isEnabled());
    }

    @Test
    public void turntableSpinEndsInItsRedPacketWithTheSpinKeyAndSpinsOnByItself() throws Exception {
        int coins = user.coin;
        ActivityController<WrapperActivity> page = wrapper(3);
        Activity turntable = page.get();
        // A fresh day has three spins. Only the countdown's prefix is compared, because seconds
        // pass while the page loads.
        await(() -> text(turntable, R.id.tvTurntableTimes).equals("剩余次数3次"));
        assertTrue(text(turntable, R.id.tvNextTime).startsWith("距离下轮抽奖开始：09:5"));
        assertTrue(turntable.findViewById(R.id.progressBar).isShown());
        GridView bottoms = turntable.findViewById(R.id.gvTurnTable);
        assertEquals(3, bottoms.getCount());

        // the go button spins the wheel; its end opens the red packet with the spin's key
        ((ViewGroup) turntable.findViewById(R.id.turnTableView)).getChildAt(1).performClick();
        // Five seconds of looper time let the spin finish; only after that is the red packet
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent red = shadowOf(turntable).getNextStartedActivity();
        assertEquals("CHALLENGE_TURN", red.getStringExtra("main_carrier_type"));
        assertTrue(red.getStringExtra("main_extra_id").startsWith("turn-"));
        Intent award = video(red);
        await(() -> user.coin == coins + 100);
        // The claim sent after the video carries the red packet's key, which ties the coins to
        // that spin.
        assertEquals(red.getStringExtra("main_extra_id"), server.lastRequest("/api/reportAddCoinMsg").bodyString("turntableKey"));

        // the bottom reward for two spins is not due after one
        bottoms.performItemClick(bottoms.getChildAt(0), 0, 0);
        // The request reaches the backend, and drain lets its toast post: one more spin is needed.
        await(() -> server.lastRequest("/api/turn/addTurnToOtherMsg") != null);
        drain();
        assertEquals("再抽1次即可领取", ShadowToast.getTextOfLatestToast());

        // with the switch on, the interstitial after the award spins again by itself
        turntable.findViewById(R.id.switchButton).performClick();
        // The switch is stored in TrayStore under TURNTABLE_SWITCH_BUTTON, so it stays on for
        // later reads.
        assertTrue(TrayStore.getInstance().getBoolean("TURNTABLE_SWITCH_BUTTON", false));
        // Opening the award screen from the first video's intent is what leads to the interstitial
        // and then, with the switch on, to the next spin.
        Robolectric.buildActivity(AwardActivity.class, award).setup();
        // the page's new data is queued before the looper runs, as ahead of a four-second spin
        int loads = count("/api/turnWithGrome/getTurnMsg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.pause().resume();
        arrive(() -> count("/api/turnWithGrome/getTurnMsg") == loads + 1);
        drain();
        // The second spin brings the times left down to two.
        await(() -> text(turntable, R.id.tvTurntableTimes).equals("剩余次数2次"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent again = shadowOf(turntable).getNextStartedActivity();
        assertEquals("CHALLENGE_TURN", again.getStringExtra("main_carrier_type"));
        // Each spin gets its own key.
        assertFalse(red.getStringExtra("main_extra_id").equals(again.getStringExtra("main_extra_id")));

        // the draw-cash dialog offers the 7-day task; taking it spins
        turntable.findViewById(R.id.tvTurntableDrawcash).performClick();
        // Taking the task with the left button spins again, and after five seconds that spin also
        // ends in RedAwardActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("连续7天每天抽奖3次即得新人红包", ((TextView) dialog.findViewById(R.id.dialog_tv_content)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(RedAwardActivity.class.getName(), shadowOf(turntable).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSpinsLeftIsShownAndTheWheelStaysStill() throws Exception {
        // Spends all three spins through the API before the page opens. Each getTurnMsg hands out
        // a key, and reportAddCoinMsg claims it as CHALLENGE_TURN, so the page loads with zero
        // left.
        ApiService api = ApiService.ApiServiceHolder.buildService();
        Map<String, Object> none = new HashMap<>();
        for (int spin = 0; spin < 3; spin++) {
            Map<String, Object> claim = new HashMap<>();
            claim.put("carrierType", "CHALLENGE_TURN");
            claim.put("turntableKey", api.getTurnMsg(none).toBlocking().first().getData().getTurntableKey());
            assertEquals(200, api.reportAddCoinMsg(claim).toBlocking().first().getStatus());
        }
        ActivityController<WrapperActivity> page = wrapper(3);
        await(() -> text(page.get(), R.id.tvTurntableTimes).equals("剩余次数0次"));
        ((ViewGroup) page.get().findViewById(R.id.turnTableView)).getChildAt(1).performClick();
        page.get().findViewById(R.id.turnTableView).performClick(); // the wheel itself
        // Both the go button and the wheel were clicked. After the spin time, only the used-up
        // toast shows and no red packet is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("抽奖次数已用完", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    /**
     * Builds WrapperActivity through onResume with wrapper_type set: these tests use 3 for the
     * turntable and 4 for the sign-in page.
     */
    private ActivityController<WrapperActivity> wrapper(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrapperActivity.class).putExtra("wrapper_type", type);
        return Robolectric.buildActivity(WrapperActivity.class, intent).setup();
    }

    /** Back on the page past its refresh filter: it loads again. */
    private static void reopen(ActivityController<WrapperActivity> page) throws Exception {
        // Without this second the resume would fall inside the refresh filter and the page would
        // not load again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.pause().resume();
        drain();
    }

    /** Watches the red packet's video; the award screen it opens. */
    private static Intent video(Intent red) throws Exception {
        // Waits one second, clicks the packet's video button and drains, so the reward requests
        // have finished. The returned intent is the award screen, which callers replay to carry
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RedAwardActivity packet = Robolectric.buildActivity(RedAwardActivity.class, red).setup().get();
        packet.findViewById(R.id.ivRedAwardVedio).performClick();
        drain();
        return shadowOf(packet).getNextStartedActivity();
    }
}
