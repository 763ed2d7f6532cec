/*
 * Robolectric tests that open Everyday188Activity, through task routing or ObrevelManager.launch,
 * against the BackendStandIn server from StandInTest, and check what the page shows and what it
 * sends. Each test works as a user id of its own, reads the requests the server saw through
 * server.lastRequest and count, and reads balances back with home(). Time is driven by hand: idle
 * moves the main looper's clock, while spin and await also let real time pass so server answers
 * arrive; the countdowns and the rain's timings rely on this.
 */
package com.obrevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevel.sdk.cpl_task.CPLTaskDetailsActivity;
import com.obrevel.sdk.everyday_188.Everyday188Activity;
import com.obrevel.sdk.everyday_188.SudokuLotteryView;
import com.obrevel.sdk.http.ObrevelHttp;
import com.obrevel.sdk.question_task.QuestionTaskDetailActivity;
import com.obrevel.sdk.webview.MyWebview;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.ObrevelManager;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.utils.JumpActivityUtils;

import core.sdk.lib.redpacket.RedPacketDialog;
import core.sdk.lib.redpacket.RewardDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The SDK's daily cash page against the stand-in: opened from task routing, its states and tabs,
 * the red packets, moving change into cash and the withdraw lottery.
 */
@RunWith(RobolectricTestRunner.class)
public class Everyday188ActivityTest extends StandInTest {

    /**
     * Request paths checked with server.lastRequest and count: the page's data load, and the claim
     * of a red packet, whose form carries its type.
     */
    private static final String HOME = "/sdk/everyday188/home";
    private static final String RECEIVE = "/sdk/everyday188/receive";

    /**
     * The activity under test, set by launch or by the routing test and read by the helpers and
     * lambdas.
     */
    private Everyday188Activity page;

    @Test
    public void taskRoutingOpensTheDailyCashPageOfTheUser() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        WenshuApplication.oaid = "oaid-1";
        Activity tasks = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before the jump, so the permission is already held when the routing runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        JumpActivityUtils.Companion.jump("TO_DOUDOU", tasks, "", 0);
        Intent started = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Everyday188Activity.class.getName(), started.getComponent().getClassName());

        // The page is built from the very intent the routing started, so it opens as the routing
        // set it up.
        page = Robolectric.buildActivity(Everyday188Activity.class, started).setup().get();
        await(() -> page.successLayout.getVisibility() == View.VISIBLE);
        String form = server.lastRequest(HOME).body.getAsString();
        // The form of the page's data load must carry the logged-in user's id and the oaid set
        // above; the form is also the assertion message.
        assertTrue(form, form.contains("user_id=" + user.userId) && form.contains("oaid=oaid-1"));
        // Two seconds of looper time let the page's posted work run, so the progress bar has been
        // laid out with a width.
        idle(2);
        assertEquals("8.80", text(page, R.id.tv_balance));
        // The tip asks for 1.20 more, the gap between the 8.80 balance and the 10 that the cash
        // test reaches before it can draw.
        assertEquals("再领1.20元即可抽奖提现", text(page, R.id.tv_tips));
        assertTrue(page.progressBar.getWidth() > 0);
        assertEquals(View.GONE, page.loadingView.getVisibility());
    }

    @Test
    public void tabsListTasksAndClaimsRowsOpenTheirDetailsAndTheRulesOpen() throws Exception {
        // In the first tab, row 0 leads to a CPL task and row 2 to a question task; each detail is
        // built from the intent its row started, then waited on until its title loads.
        open("u-tabs");
        RecyclerView list = page.findViewById(R.id.rv_20withdraw);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.btn).performClick();
        Intent cpl = shadowOf(page).getNextStartedActivity();
        assertEquals(CPLTaskDetailsActivity.class.getName(), cpl.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CPLTaskDetailsActivity.class, cpl).setup().get();
        await(() -> "开心消消乐".equals(text(detail, R.id.tv_title)));
        assertEquals("+0.60元零钱", text(detail, R.id.tv_reward));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_upload).getVisibility());

        row(list, 2).findViewById(R.id.btn).performClick();
        Intent question = shadowOf(page).getNextStartedActivity();
        assertEquals(QuestionTaskDetailActivity.class.getName(), question.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(QuestionTaskDetailActivity.class, question).setup().get();
        await(() -> "答题赚零钱".equals(text(answer, R.id.tv_title)));

        // Switching tabs reuses the same RecyclerView, so the count read after the tap is the
        // second tab's.
        page.findViewById(R.id.btn_section2).performClick();
        assertTrue(page.section2Button.isSelected() && !page.section1Button.isSelected());
        assertEquals(1, list.getAdapter().getItemCount());
        View claim = row(list, 0);
        assertEquals("天降现金大红包", text(claim, R.id.tv_title));
        assertEquals("+8.80元", text(claim, R.id.tv_reward));
        assertEquals(View.GONE, claim.findViewById(R.id.btn).getVisibility());

        page.findViewById(R.id.btn_rule).performClick();
        Intent rules = shadowOf(page).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), rules.getComponent().getClassName());
        MyWebview web = Robolectric.buildActivity(MyWebview.class, rules).setup().get();
        // The WebView's last loaded URL is compared, since nothing is actually loaded in it here.
        assertEquals(server.getBaseUrl() + "/sdk/everyday188/rule", shadowOf(web.webView).getLastLoadedUrl());

        page.findViewById(R.id.btn_return).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void serverDownShowsTheErrorPageAndRetryLoads() throws Exception {
        // Stopping the server before launch makes the first data load fail, which must show the
        // error view and keep the content hidden.
        server.stop();
        launch("u-retry");
        await(() -> page.netErrorView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.successLayout.getVisibility());

        // Port 0 gives a free port, so the base URL differs from before; setting the system
        // property points the app's next request at the new server before retry is tapped.
        server = BackendStandIn.start(0);
        System.setProperty(ServerUrls.SERVER_PROPERTY, server.getBaseUrl());
        page.findViewById(R.id.fail_btn).performClick();
        // Right after the tap, before any answer, the page must show loading and hide the error
        // view.
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
        assertEquals(View.GONE, page.netErrorView.getVisibility());
        await(() -> page.successLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.netErrorView.getVisibility());
    }

    @Test
    public void popupPacketsAndTheRainAreClaimedIntoTheBalance() throws Exception {
        open("u-popups");
        // Dialogs are told apart by identity: latest returns the newest shown dialog of a class,
        // so waiting for one that is not initial waits for the next packet's dialog.
        RedPacketDialog initial = latest(RedPacketDialog.class);
        assertEquals("天降现金大红包", initial.titleView.getText().toString());
        initial.openButton.performClick();
        RewardDialog opened = latest(RewardDialog.class);
        assertEquals("￥8.80", opened.amountView.getText().toString());
        opened.findViewById(R.id.btn_confirm).performClick();

        // the reload brings the lucky packet; opening it claims type 4
        await(() -> latest(RedPacketDialog.class) != initial);
        RedPacketDialog lucky = latest(RedPacketDialog.class);
        assertEquals("拼手气红包", lucky.titleView.getText().toString());
        lucky.openButton.performClick();
        await(() -> latest(RewardDialog.class) != opened);
        assertTrue(server.lastRequest(RECEIVE).body.getAsString().contains("type=4"));
        RewardDialog reward = latest(RewardDialog.class);
        assertEquals("任务红包", reward.titleView.getText().toString());
        assertEquals("￥0.30", reward.amountView.getText().toString());
        // 9.10 is the 8.80 of the first packet plus this 0.30.
        assertEquals("当前余额：9.10元", reward.balanceView.getText().toString());

        // then the rain: 6 s to prepare, taps counted for 11 s, claimed at the end, closed 1 s later
        await(() -> latest(AlertDialog.class) != null);
        Dialog rain = latest(AlertDialog.class);
        assertTrue(text(rain.findViewById(R.id.tv_countdown_prepare)).endsWith("s后 红包雨 开抢"));
        idle(6);
        assertEquals(View.VISIBLE, rain.findViewById(R.id.layout_rain).getVisibility());
        for (int i = 0; i < 3; i++) rain.findViewById(R.id.btn_red_package).performClick();
        assertEquals("+3", text(rain.findViewById(R.id.tv_click_count)));
        idle(11);
        await(() -> server.lastRequest(RECEIVE).body.getAsString().contains("type=3"));
        idle(1);
        assertFalse(rain.isShowing());
        // The rain's claim added 0.20: 9.30 minus 9.10.
        assertEquals(9.30, home().getDouble("balance"), 0.001);
    }

    @Test
    public void limitedPacketCountsDownAndIsClaimedAtTheEnd() throws Exception {
        open("u-limited");
        // the day's first limited packet is open at once
        assertEquals("", page.limitedCountdownView.getText().toString());
        page.limitedCountdownView.performClick();
        await(() -> page.limitedCountdownView.getText().toString().startsWith("00:0"));
        // The claim sent on the tap is of type 2, the limited packet.
        assertTrue(server.lastRequest(RECEIVE).body.getAsString().contains("type=2"));

        // the next one counts down (5 s; the page's animations move the looper's clock on a little):
        // the dialog's button shows the time, then claims
        page.limitedCountdownView.performClick();
        assertEquals("限时红包", page.redPacketDialog.titleView.getText().toString());
        TextView open = page.redPacketDialog.openButton;
        idle(1);
        // The dialog's open button mirrors the page's countdown text while the next packet is not
        // yet due.
        assertEquals(page.limitedCountdownView.getText().toString(), open.getText().toString());
        assertTrue(open.getText().toString().startsWith("00:0"));
        // Both the wall clock and the looper's clock move on 5 s, so the countdown ends whichever
        // of the two it reads.
        Thread.sleep(5000);
        idle(5);
        assertEquals("", open.getText().toString());
        open.performClick();
        // idle(0) runs the work the tap posted, after which the page has dropped its dialog
        // reference.
        idle(0);
        assertNull(page.redPacketDialog);
        // Two claims in all: the first limited packet and this one.
        await(() -> count(RECEIVE) == 2 && latest(RewardDialog.class) != null);
        assertEquals(8.90, home().getDouble("balance"), 0.001);
    }

    @Test
    public void changeMovesIntoCashAndTheLotteryWithdrawsThenTheEventIsOver() throws Exception {
        open("u-cash");
        // The two CPL tasks are handed in straight through the service, not through the upload
        // page, to give the user change; loadData(false) then reloads the page so it shows that
        // change.
        submitScreenshots("cpl-1", 101);
        submitScreenshots("cpl-2", 102);
        page.presenter.loadData(false);
        await(() -> "零钱1.80元，可转入现金".equals(text(page, R.id.tv_tips)));

        // The first tap moves the change into cash; the tip then says the 10 mark is reached and
        // the finish mark on the progress bar shows.
        page.submitButton.performClick();
        await(() -> "已满10元，可以抽奖提现了".equals(text(page, R.id.tv_tips)));
        assertEquals(View.VISIBLE, page.progressFinishSymbol.getVisibility());

        // The second tap opens the lottery dialog, whose grid carries the task id the server gave
        // for this user.
        page.submitButton.performClick();
        Dialog lottery = ShadowDialog.getLatestDialog();
        SudokuLotteryView grid = lottery.findViewById(R.id.sudokuLotteryView);
        assertEquals("lottery-u-cash", grid.task_id);
        View draw = lottery.findViewById(R.id.btn_submit);
        draw.performClick();
        // spin moves the looper's clock a second per round while it waits for the result dialog to
        // replace the lottery.
        spin(() -> ShadowDialog.getLatestDialog() != lottery);
        assertFalse(lottery.isShowing());
        // The prize is read from the result dialog, and the page's final tip must name the same
        // prize.
        String prize = text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_reward));
        await(() -> ("已抽中" + prize + "并提现到微信，活动已结束").equals(text(page, R.id.tv_tips)));
        // over: the button shows it and does nothing
        assertFalse(page.submitButton.hasOnClickListeners());

        // the same draw again: no chance is left and nothing more is taken off
        draw.performClick();
        // The draw button still answers though its dialog is closed; the answer is a toast, and
        // the balance read afterwards must stay at 0.60.
        await(() -> "抽奖机会已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0.60, home().getDouble("balance"), 0.001);
    }

    @Test
    public void claimsAreTakenOnceTransfersNeedChangeAndTheRainClosedEarlyClaimsNothing() throws Exception {
        open("u-twice");
        // With no change yet, the transfer tap only brings a toast.
        page.submitButton.performClick();
        await(() -> "暂无零钱可转入，完成任务可得零钱".equals(ShadowToast.getTextOfLatestToast()));

        // Two taps in a row send two claims; the second is answered with the already-claimed
        // toast.
        page.limitedCountdownView.performClick();
        page.limitedCountdownView.performClick();
        await(() -> count(RECEIVE) == 2 && "红包已领取".equals(ShadowToast.getTextOfLatestToast()));

        // the lucky packet came with the reload after the claim, the rain comes with the next:
        // closed while it prepares, it claims nothing
        page.presenter.loadData(false);
        await(() -> latest(AlertDialog.class) != null);
        latest(AlertDialog.class).onBackPressed();
        // 18 s covers the rain's whole timeline, 6 to prepare, 11 of taps and 1 to close, and
        // drain runs before the count, so a late claim would show in it.
        idle(18);
        drain();
        assertEquals(2, count(RECEIVE));
        assertEquals(8.85, home().getDouble("balance"), 0.001);
    }

    // ---------------------------------------------------------------- helpers

    private void open(String userId) throws Exception {
        // Launches for the user and waits until the content layout shows, the page's loaded state.
        launch(userId);
        await(() -> page.successLayout.getVisibility() == View.VISIBLE);
    }

    /** Starts the page for userId as ObrevelManager.launch does. */
    private void launch(String userId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ObrevelManager.INSTANCE.launch(host, userId, "oaid-1");
        // The page is built from the intent the launch started on the host, so it opens as that
        // launch set it up.
        page = Robolectric.buildActivity(Everyday188Activity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Pending looper work runs first so the list has laid out its rows; a row not laid out has
        // no view holder.
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        // A view that is not a TextView fails the cast.
        return ((TextView) view).getText().toString();
    }

    /** The dialog of that class shown last, or null. */
    private static <T extends Dialog> T latest(Class<T> type) {
        // Scans from the newest shown dialog back and returns the first instance of the class.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        }
        return null;
    }

    /** Lets answers arrive and the looper's clock run on, a second at a time, until done holds. */
    private static void spin(BooleanSupplier done) throws InterruptedException {
        // At most 60 rounds, each moving the looper's clock 1 s and waiting 100 ms of real time:
        // up to 60 s of looper time and about 6 s of wall time.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            idle(1);
            Thread.sleep(100);
        }
        // The condition is checked once more, so a timeout fails the test.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(int seconds) {
        // Runs the main-looper tasks due within the given seconds and moves its clock on that far;
        // 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Hands in both screenshots of a CPL task (and the fields it asks for) as the upload page does. */
    private static void submitScreenshots(String taskId, int subTaskMainId) throws Exception {
        // The form starts from ObrevelHttp.params(), as SubmitTask's does, and adds the CPL
        // fields.
        Map<String, RequestBody> fields = new HashMap<>();
        Map<String, String> form = ObrevelHttp.params();
        form.put("task_id", taskId);
        form.put("sub_task_main_id", String.valueOf(subTaskMainId));
        form.put("game_account", "player1");
        form.put("game_id", "9527");
        form.put("mobile", "13800138000");
        for (Map.Entry<String, String> field : form.entrySet()) {
            fields.put(field.getKey(), RequestBody.create(MediaType.parse("text/plain"), field.getValue()));
        }
        List<MultipartBody.Part> files = new ArrayList<>();
        // Parts are named taskId-s1 and taskId-s2, the slot names the upload page sends (for
        // example cpl-1-s1); each holds three bytes under an image/png type.
        for (String slot : new String[]{"-s1", "-s2"}) {
            files.add(MultipartBody.Part.createFormData(taskId + slot, "shot.png",
                    RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3})));
        }
        String answer = ObrevelHttp.service().submitScreenshots(fields, files).execute().body().string();
        // The server's raw answer is the assertion message; a code other than 0 fails the test.
        assertEquals(answer, 0, new JSONObject(answer).getInt("code"));
    }

    /** The page's data as the SDK server has it now. */
    private static JSONObject home() throws Exception {
        // Reads the data object of a fresh home answer, so the balances checked are the server's,
        // not the page's.
        return new JSONObject(ObrevelHttp.service().home(ObrevelHttp.params()).execute().body().string())
                .getJSONObject("data");
    }
}
