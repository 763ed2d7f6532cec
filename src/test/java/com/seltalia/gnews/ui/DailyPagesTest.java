/*
 * Drives the water, walk and meal pages and the scratch card the way a user would, then checks
 * coins, request bodies and board labels against the backend user that logInWithWechat returns.
 * Each reward takes one path: a tap starts a red-packet or award activity, redPacket builds that
 * activity from the captured intent and taps its video view, and the page's next claim request
 * changes user.coin. back makes a page fetch its data again by pausing and resuming it, so checks
 * after it see the server's current counts. Tests that call at change the JVM default time zone,
 * and restoreZone puts it back afterwards.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.manager.AdConfigManager;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.EraseActivity;
import com.seltalia.gnews.ui.activitys.FoodSubsidyActivity;
import com.seltalia.gnews.ui.activitys.RedAwardActivity;
import com.seltalia.gnews.ui.activitys.WalkActivity;
import com.seltalia.gnews.ui.activitys.WaterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** The my tab's daily pages (water, walk, meal subsidy) and the scratch card against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyPagesTest extends StandInTest {

    /**
     * JUnit builds a new instance for every test, so this holds the zone that was in force before
     * that test's calls to at.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private BackendStandIn.User user;

    @Before
    public void setUp() {
        // Both values are static and outlive a test, so they are set again before every test and
        // the order the tests run in does not matter.
        AppConfig.videoSurplus = 5;
        AdConfigManager.INSTANCE.setVideoRateInVideoAndFull(100);
    }

    @After
    public void restoreZone() {
        // Without this, the zone set by at would carry into every later test in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void drinkPaysThroughTheRedPacketThenCountsDownToTheNextCup() throws Exception {
        user = logInWithWechat();
        int coins = user.coin;
        ActivityController<WaterActivity> controller = open(WaterActivity.class);
        WaterActivity water = controller.get();
        assertEquals("喝水领金币", text(water, R.id.tv_board_button));
        water.findViewById(R.id.tv_board_button).performClick();
        watchRedPacket(water, "HOMEWATER", 300);
        // The amount paid matches the 300 that the red-packet intent carried.
        await(() -> user.coin == coins + 300);
        assertEquals("300", server.lastRequest("/api/reportAddCoinMsg").bodyString("waterCoin"));

        back(controller, "/api/getWaterMsg");
        assertEquals("喝水打卡", text(water, R.id.tv_board_button));
        assertFalse(water.findViewById(R.id.tv_board_button).isEnabled());
        // After one cup the button stays in place but is disabled, and the last line of the board
        // shows a countdown.
        assertTrue(boardText(water, R.id.wvWater).endsWith("后可再次喝水"));
    }

    @Test
    public void aCupIsPaidOnceAndNoneBeforeTheCountdownEndsOrPastTheDaysCups() throws Exception {
        user = logInWithWechat();
        ActivityController<WaterActivity> controller = open(WaterActivity.class);
        WaterActivity water = controller.get();
        // Calls the page's handler directly, so no button state or click filter stands between the
        // test and the first cup.
        water.clickWater(0, "");
        watchRedPacket(water, "HOMEWATER", 300);
        // Read after the first cup is paid, so the equality check below shows that nothing more
        // was paid.
        int coins = user.coin;

        // a second video for the same cup is not paid
        redPacket(new Intent().putExtra("main_cur_coin", 300).putExtra("main_carrier_type", "HOMEWATER"));
        // The refused claim is known only by its toast; the coin check below shows that it paid
        // nothing.
        await(() -> "请先喝水打卡".equals(ShadowToast.getTextOfLatestToast()));
        // a tap that beats the disabled button before the countdown ends is refused
        water.clickWater(0, "");
        await(() -> "还没到喝水时间，请稍后再来".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user.today("WATER_CUP"));
        assertEquals(coins, user.coin);

        // the day's cups drunk: no button, no countdown
        for (int cup = 1; cup < 8; cup++) user.countToday("WATER_CUP");
        // One cup already drunk plus the seven counted here makes eight WATER_CUP entries for the
        // day. After that, the reload shows the claim label disabled and hides the countdown line.
        back(controller, "/api/getWaterMsg");
        assertEquals("喝水领金币", text(water, R.id.tv_board_button));
        assertFalse(water.findViewById(R.id.tv_board_button).isEnabled());
        assertEquals("", boardText(water, R.id.wvWater));
    }

    @Test
    public void walkClaimAndABubblePayThroughTheRedPacket() throws Exception {
        user = logInWithWechat();
        int coins = user.coin;
        ActivityController<WalkActivity> controller = open(WalkActivity.class);
        WalkActivity walk = controller.get();
        // Before any claim, the button offers the step reward and the third bubble is on screen.
        assertEquals("领取2000步奖励", text(walk, R.id.tv_board_button));
        assertTrue(walk.findViewById(R.id.tv_board_bubble3).isShown());

        walk.findViewById(R.id.tv_board_button).performClick();
        watchRedPacket(walk, "WALK", 200);
        walk.findViewById(R.id.tv_board_bubble1).performClick();
        watchRedPacket(walk, "WALK_BUBBLE", 100);
        // 200 from the button claim plus 100 from the bubble.
        await(() -> user.coin == coins + 300);

        back(controller, "/api/getWalkMsg");
        assertFalse(walk.findViewById(R.id.tv_board_bubble3).isShown());
        assertTrue(walk.findViewById(R.id.tv_board_bubble2).isShown());
        assertEquals(1, user.today("WALK_CLICK"));
    }

    @Test
    public void mealButtonClaimsAtMealTimeAndTheVideoBubblesGoWhereTheTimeSends() throws Exception {
        user = logInWithWechat();
        int coins = user.coin;
        // Moves the clock to noon before the page opens, so its first data already sees lunch
        // time.
        at(12);
        ActivityController<FoodSubsidyActivity> controller = open(FoodSubsidyActivity.class);
        FoodSubsidyActivity meal = controller.get();
        assertEquals("午餐补贴 +300金币", text(meal, R.id.tv_board_button));
        meal.findViewById(R.id.tv_board_button).performClick();
        // The meal claim goes through AwardActivity, not a red packet, so watchRedPacket cannot
        // check it. Setting that activity up with the captured intent comes before the 300
        // arrives.
        Intent award = shadowOf(meal).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), award.getComponent().getClassName());
        assertEquals("EATMEAL", award.getStringExtra("main_carrier_type"));
        Robolectric.buildActivity(AwardActivity.class, award).setup();
        await(() -> user.coin == coins + 300);
        meal.findViewById(R.id.tv_board_bubble1).performClick();
        watchRedPacket(meal, "EATMEAL_SUBSIDY", 200);
        // 300 from the meal plus 200 from the bubble.
        await(() -> user.coin == coins + 500);

        back(controller, "/api/getMealMsg");
        assertEquals("午餐补贴已领取", text(meal, R.id.tv_board_button));
        assertFalse(meal.findViewById(R.id.tv_board_button).isEnabled());

        // between meals: nothing to claim, and a bubble only says so
        at(15);
        // at changes only the default zone; the page sees 15:00 once back makes it ask for its
        // data again.
        back(controller, "/api/getMealMsg");
        assertEquals("还未到吃饭时间", text(meal, R.id.tv_board_button));
        // The same one-second wait that redPacket makes before a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        meal.findViewById(R.id.tv_board_bubble1).performClick();
        award = shadowOf(meal).getNextStartedActivity();
        // Outside meal time the bubble still starts an activity, but with its own carrier type;
        // the test does not check that activity's class.
        assertEquals("EATMEAL_SUBSIDY_NOT", award.getStringExtra("main_carrier_type"));
    }

    @Test
    public void scratchCardRevealsThenClaimsThroughTheRedPacket() throws Exception {
        user = logInWithWechat();
        int coins = user.coin;
        EraseActivity erase = Robolectric.buildActivity(EraseActivity.class).setup().get();
        // The claim view is not shown until the cover is tapped, so it cannot be reached first.
        assertFalse(erase.findViewById(R.id.tv_erase_claim).isShown());
        erase.findViewById(R.id.tv_erase_cover).performClick();
        assertTrue(erase.findViewById(R.id.tv_erase_claim).isShown());
        erase.findViewById(R.id.tv_erase_claim).performClick();
        // Claiming closes the card page at once; the red packet it started still waits in the
        // page's shadow for watchRedPacket.
        assertTrue(erase.isFinishing());
        // The intent carries -1 as its coin, yet 500 is paid, so the amount does not come from
        // that extra.
        watchRedPacket(erase, "CHALLENGE_CARD", -1);
        await(() -> user.coin == coins + 500);
        assertEquals("刮刮乐红包", user.credits.get(user.credits.size() - 1).title);
    }

    /** Opens the page and lets its first data arrive. */
    private <T extends Activity> ActivityController<T> open(Class<T> page) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(page).setup();
        // The button label stays empty until the page shows its first answer, so a non-empty label
        // marks the data as arrived.
        await(() -> !text(controller.get(), R.id.tv_board_button).isEmpty());
        return controller;
    }

    /** Back on the page: it asks for its data again and shows the answer. */
    private void back(ActivityController<?> page, String path) throws Exception {
        // Counting before the pause means the wait below passes only on a new request, not on one
        // the page sent earlier.
        int asked = count(path);
        page.pause().resume();
        await(() -> count(path) > asked);
        // drain runs after the request is seen, so the reply reaches the views before the caller
        // checks them.
        drain();
    }

    /** Checks the red packet the page started and watches its video, whose close claims the reward. */
    private void watchRedPacket(Activity page, String carrier, int coin) throws Exception {
        // peek leaves the intent in place so the wait can poll; get then removes it, so each red
        // packet is checked once.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(RedAwardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(carrier, intent.getStringExtra("main_carrier_type"));
        // getIntExtra falls back to 0, so passing 0 as coin would also accept an intent that has
        // no such extra.
        assertEquals(coin, intent.getIntExtra("main_cur_coin", 0));
        int claims = count("/api/reportAddCoinMsg");
        redPacket(intent);
        // Waiting for exactly one more claim report ties each payment to its own red packet, so
        // two packets watched in a row are seen one at a time.
        await(() -> count("/api/reportAddCoinMsg") == claims + 1);
    }

    private void redPacket(Intent intent) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click filter
        // Each call builds a fresh RedAwardActivity, so calling it twice with the same extras acts
        // as two separate red packets, as the water test relies on.
        Robolectric.buildActivity(RedAwardActivity.class, intent).setup().get()
                .findViewById(R.id.ivRedAwardVedio).performClick();
    }

    /** The board's line under its drawing (the water countdown), "" while hidden. */
    private static String boardText(Activity page, int board) {
        ViewGroup view = page.findViewById(board);
        // The board's last child is its text line; isShown is also false when any parent of that
        // line is hidden.
        View line = view.getChildAt(view.getChildCount() - 1);
        return line.isShown() ? ((TextView) line).getText().toString() : "";
    }

    /** Sets the clock's zone so that it is now that hour of the day. */
    private static void at(int hour) {
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        // Finds the offset in minutes from UTC to the wanted hour and folds it into -720..719,
        // then adds 1440 because Java's % keeps the sign. Example at 03:30 UTC with hour 12:
        // 720-180-30=510, (510+2160)%1440=1230, 1230-720=510, so the offset is +08:30. At 20:00
        // UTC: 720-1200=-480, -480%1440=-480, (-480+2160)%1440=240, 240-720=-480, so the offset is
        // -08:00.
        int minutes = ((hour * 60 - utc.getHour() * 60 - utc.getMinute()) % 1440 + 1440 + 720) % 1440 - 720;
        // A whole-minute offset of at most twelve hours either way, well inside the range
        // ZoneOffset accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
    }
}
