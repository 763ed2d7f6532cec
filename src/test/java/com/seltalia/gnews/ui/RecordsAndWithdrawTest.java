package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.BindMobileActivity;
import com.seltalia.gnews.ui.activitys.CoinRecordActivity;
import com.seltalia.gnews.ui.activitys.CouponsRecordActivity;
import com.seltalia.gnews.ui.activitys.DrawcashRecordActivity;
import com.seltalia.gnews.ui.activitys.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The coin, coupon and withdrawal records and the withdrawal against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndWithdrawTest extends StandInTest {

    @Test
    public void recordsListWhatTheStandInRecordedNewestFirstAndAnEmptyListSaysSo() throws Exception {
        // The WeChat login leaves the newcomer rewards in place, 5000 coins and one coupon, which
        // the later rows and balance checks depend on.
        BackendStandIn.User user = logInWithWechat();
        user.credit(300, 0, "喝水打卡");
        // Two rows means the credit just made plus the newcomer reward; newest comes first, so the
        // 300-coin credit is row 0.
        ListView coins = records(CoinRecordActivity.class, 2);
        assertEquals("喝水打卡 +300金币", row(coins, 0));
        assertEquals("新人奖励 +5000金币", row(coins, 1));
        assertEquals("新人奖励 +1张", row(records(CouponsRecordActivity.class, 1), 0));
        Activity cashOuts = Robolectric.buildActivity(DrawcashRecordActivity.class).setup().get();
        // An empty withdrawal history shows the empty-state view instead of rows, and the await
        // polls until that view is visible.
        await(() -> cashOuts.findViewById(R.id.tv_record_empty).isShown());
        assertEquals(0, ((ListView) cashOuts.findViewById(R.id.lv_record)).getCount());
    }

    @Test
    public void withdrawShowsEachOptionsNeedsAndItsConfirmCashesOutOnceAPhoneIsBound() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        ActivityController<WithdrawActivity> page = Robolectric.buildActivity(WithdrawActivity.class).setup();
        WithdrawActivity withdraw = page.get();
        RecyclerView options = withdraw.findViewById(R.id.recy_view);
        // Options load asynchronously, so the test waits for all six tiles before reading any of
        // them.
        await(() -> options.getChildCount() == 6);
        assertEquals("5000", text(withdraw, R.id.tv_gold));
        assertEquals("今天剩余提现3次", text(withdraw, R.id.tv_withdrawal_reminder));
        assertEquals("所需金币：3000", text(withdraw, R.id.tv_need_coin));
        assertFalse(withdraw.findViewById(R.id.sbcl).isShown());

        select(options, 2); // 1 yuan: its coupon is there, its coins are not
        assertEquals("金币不足", text(withdraw, R.id.tv_withdraw));
        assertFalse(withdraw.findViewById(R.id.tv_withdraw).isEnabled());
        assertEquals("已达标", text(withdraw, R.id.tv_go_coupons));
        select(options, 1); // reading
        assertEquals("0/1800", text(withdraw, R.id.tv_count));
        assertEquals(Color.WHITE, ((TextView) withdraw.findViewById(R.id.tv_go_coupons)).getCurrentTextColor());

        select(options, 0);
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        // getNextStartedActivity removes the recorded intent, so a later call only sees intents
        // started after this one.
        Intent confirm = shadowOf(withdraw).getNextStartedActivity();
        assertEquals("WITHDRAWAL_WELFARE_SUCCEED", confirm.getStringExtra("main_carrier_type"));
        AwardActivity award = Robolectric.buildActivity(AwardActivity.class, confirm).setup().get();
        assertEquals("确定提现0.3元至微信", text(award, R.id.tvAwardContent));
        award.findViewById(R.id.tvAwardHigh).performClick();
        // peek leaves the intent recorded so the assertion below can still take it; the redirect
        // arrives asynchronously, hence the wait.
        await(() -> shadowOf(award).peekNextStartedActivity() != null);
        // With no bound phone, confirming leads to phone binding instead of cashing out.
        assertEquals(BindMobileActivity.class.getName(), shadowOf(award).getNextStartedActivity().getComponent().getClassName());

        user.mobile = "13800138000";
        // Advancing the main looper a second lets delayed work from the first click finish before
        // the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        award.findViewById(R.id.tvAwardHigh).performClick();
        await(() -> text(award, R.id.tvAwardContent).equals("恭喜您，提现成功！"));
        // The balance drops by the option's need: 5000 at login minus the 3000 shown as needed
        // leaves 2000.
        assertEquals(2000, user.coin);
        // The new cash-out is listed as under review with its amount, so exactly one row is
        // awaited.
        assertEquals("提现（审核中） 0.3元", row(records(DrawcashRecordActivity.class, 1), 0));

        // back on the page with every option used today: the selected one says so and is off
        for (String option : new String[]{"cash-0.5", "cash-1", "cash-5", "cash-20", "cash-50"}) {
            user.countToday("CASHOUT:" + option);
        }
        // Pausing and resuming makes the page load its data again, which the await below depends
        // on.
        page.pause().resume();
        await(() -> text(withdraw, R.id.tv_withdraw).equals("明日再来"));
        assertFalse(withdraw.findViewById(R.id.tv_withdraw).isEnabled());
    }

    @Test
    public void anOptionTheBalanceDoesNotCoverIsRefused() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        user.mobile = "13800138000";
        // The caller preselects an option by id, and the page opens the confirmation for it
        // without a click.
        Intent intent = new Intent().putExtra("WITHDRAW_UNIT_ID", "cash-1");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        await(() -> text(withdraw, R.id.tv_gold).equals("5000"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the caller's option is confirmed after 500 ms
        // The confirmation intent carries the preselected option id under mUnitId.
        Intent confirm = shadowOf(withdraw).getNextStartedActivity();
        assertEquals("cash-1", confirm.getStringExtra("mUnitId"));
        AwardActivity award = Robolectric.buildActivity(AwardActivity.class, confirm).setup().get();
        award.findViewById(R.id.tvAwardHigh).performClick();
        // The 1-yuan option needs more than the 5000 coins held, so the refusal comes back as a
        // toast.
        await(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is deducted and the dialog stays on its confirm text.
        assertEquals(5000, user.coin);
        assertTrue(text(award, R.id.tvAwardContent).startsWith("确定提现"));
    }

    private ListView records(Class<? extends Activity> page, int rows) throws Exception {
        // setup runs the full create, start and resume cycle, but the list fills asynchronously,
        // hence the wait for the expected count.
        ListView list = Robolectric.buildActivity(page).setup().get().findViewById(R.id.lv_record);
        await(() -> list.getCount() == rows);
        return list;
    }

    private static String row(ListView list, int position) {
        // List items are maps; joining title and amount with one space gives strings such as the
        // credit's title followed by +300金币.
        Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(position);
        return row.get("title") + " " + row.get("amount");
    }

    private static void select(RecyclerView options, int position) {
        // Runs tasks delayed up to a second before clicking, and the idle afterwards runs what the
        // click posted, so assertions see updated views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        options.getChildAt(position).findViewById(R.id.bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
