/*
 * Opens MainActivity, switches to the tasks tab with tab_rl_four, and waits for eleven task rows
 * before each test. Rows are reached by their position in recy_tasks, so the indices used here
 * depend on the order the backend sends: 5 is the voice envelope, 7 the download and 9 Moku. Each
 * test clicks a row or button, drains, and then reads the started intent, the toast, the logs or
 * the backend's recorded requests. The download test fakes an install with a PACKAGE_ADDED
 * broadcast and fakes play time with ShadowUsageStatsManager.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.manager.AppManager;
import com.google.gson.Gson;
import com.obrevel.sdk.everyday_188.Everyday188Activity;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.adapter.AutoTaskAdapter;
import com.seltalia.gnews.common.watch.InAppInstallService;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.mvp.model.MyInfo;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.CouponsRecordActivity;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.ui.activitys.MokuGuideActivity;
import com.seltalia.gnews.ui.activitys.RedAwardActivity;
import com.seltalia.gnews.ui.activitys.TaskCpdActivity;
import com.seltalia.gnews.ui.activitys.WithdrawActivity;
import com.seltalia.gnews.ui.activitys.WrapperActivity;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

/**
 * The tasks tab against the backend stand-in: the user panel, the sign strip and the task hall,
 * its buttons and pull to refresh, the download task, each task row's target, the voice red
 * envelope and the Moku task wall.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest extends StandInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStandIn.User user;
    /**
     * Kept so that pause and resume can replay a return to the tab.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openTheTasksTab() throws Exception {
        // Both are static and carry over between tests, so they are reset before MainActivity is
        // built.
        AppConfig.currentTab = 0;
        AppConfig.videoSurplus = 5;
        ShadowDialog.reset();
        ShadowLog.clear();
        AppManager.getActivityStack().clear();
        user = logInWithWechat();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_rl_four).performClick();
        // Eleven rows means the hall has been drawn from the backend's data; every row index below
        // relies on this.
        await(() -> rows().getChildCount() == 11);
    }

    @Test
    public void tasksTabShowsTheUserTheSignWeekAndTheTasksAndItsButtonsOpenTheirScreens() throws Exception {
        assertEquals(String.valueOf(user.diamonds), text(main, R.id.tv_task_coupons));
        // The gold field shows the user's cash and coin joined with no separator.
        assertEquals(user.cash() + "" + user.coin, text(main, R.id.tv_task_gold));
        assertEquals("还需连续签到365天，直接到账", text(main, R.id.tv_task_sign_hint));
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.rv_task_sign)).getChildCount());
        assertEquals("看视频赚金币", rowText(1, R.id.item_task_title));
        assertEquals("0/5", rowText(1, R.id.item_task_progress));

        // pulled down, the tab reads the balance again
        user.credit(300, 0, "阅读奖励");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(main.findViewById(R.id.srl_task_item));
        await(() -> text(main, R.id.tv_task_gold).endsWith(String.valueOf(user.coin)));

        // Buttons and their screens are paired by index. Both sign entries open WrapperActivity
        // with type 4, the sign-in page.
        int[] buttons = {R.id.ll_tasks_drawcash, R.id.ll_task_sign, R.id.tv_task_sign, R.id.ll_task_coupons};
        Class<?>[] screens = {WithdrawActivity.class, WrapperActivity.class, WrapperActivity.class, CouponsRecordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == WrapperActivity.class) assertEquals(4, next.getIntExtra("wrapper_type", 0));
        }
    }

    @Test
    public void downloadTaskWatchesTheInstallAndPaysAfterTheTrialTime() throws Exception {
        // Usage access is allowed so the task can read the app's foreground time.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        int coins = user.coin;
        assertEquals("去下载", rowText(7, R.id.item_task));
        row(7).performClick();
        // The click downloads drainage.apk once and reports status 2 to the backend.
        await(() -> "2".equals(lastStatus()) && count("/files/drainage.apk") == 1);

        // the app is installed: the watcher's service relays it and the task asks for the trial
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InAppInstallService.class.getName(), service.getComponent().getClassName());
        // The service is created by hand because Robolectric only records startService. Once it is
        // created, the PACKAGE_ADDED broadcast reaches it.
        Robolectric.buildService(InAppInstallService.class, service).create();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.drainage")));
        await(() -> rowText(7, R.id.item_task).equals("去试玩"));

        // 10 s in the app are not the task's 30 s; 40 s are
        usedFor(10_000);
        // Still two status requests: 10 s of play did not move the task.
        resume();
        assertEquals(2, count("/api/setStatusInOneDayByCarrierType"));
        // A second usage record of 30 s brings the total to 40 s, past the 30 s trial, so status 1
        // is sent and the row offers the reward.
        usedFor(30_000);
        resume();
        await(() -> rowText(7, R.id.item_task).equals("领取奖励"));
        assertEquals("1", lastStatus());

        // The claim opens AwardActivity with carrier FIRSTDOWNLOADS and extra id drainage-1, and
        // building it pays 2000 coins.
        row(7).performClick();
        Intent award = shadowOf(main).getNextStartedActivity();
        assertEquals("FIRSTDOWNLOADS", award.getStringExtra("main_carrier_type"));
        assertEquals("drainage-1", award.getStringExtra("main_extra_id"));
        Robolectric.buildActivity(AwardActivity.class, award).setup();
        await(() -> user.coin == coins + 2000);
    }

    @Test
    public void eachTaskRowOpensItsTargetAndAnUnknownTaskShowsItsToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // rows, targets and carriers are parallel arrays; a null carrier means the started intent
        // has no main_carrier_type extra.
        int[] rows = {0, 1, 2, 3, 4, 6, 8, 10};
        Class<?>[] targets = {MainActivity.class, RedAwardActivity.class, WrapperActivity.class, MainActivity.class,
                RedAwardActivity.class, TaskCpdActivity.class, AwardActivity.class, Everyday188Activity.class};
        String[] carriers = {null, "CHALLENGE_VEDIO", null, null, "APP_VEDIO", null, "TEMP_HIGH_ACTIVITY", null};
        for (int i = 0; i < rows.length; i++) {
            row(rows[i]).performClick();
            drain();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(carriers[i], next.getStringExtra("main_carrier_type"));
        }
        // the video's coins and coupons, the turntable's page, the high reward's coins
        row(4).performClick();
        // Row 4's video offers 300 coins and 0 coupons, row 2 opens the turntable as wrapper type
        // 3, and row 8's high reward is 3000 coins.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(300, video.getIntExtra("main_cur_coin", 0));
        assertEquals(0, video.getIntExtra("main_cur_coupons", -1));
        row(2).performClick();
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("wrapper_type", 0));
        row(8).performClick();
        assertEquals(3000, shadowOf(main).getNextStartedActivity().getIntExtra("main_cur_coin", 0));

        // Replaces the adapter's items with one task whose taskId matches no target, parsed
        // through MyInfo like server data. Notifying and idling redraws the list, so row 0 becomes
        // that task.
        AutoTaskAdapter adapter = (AutoTaskAdapter) rows().getAdapter();
        adapter.setItems(new Gson().fromJson("{\"autoList\":[{\"baseConfig\":{\"taskId\":\"TO_NOWHERE\","
                + "\"title\":\"?\"},\"otherConfig\":{}}]}", MyInfo.class).getAutoList());
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        row(0).performClick();
        drain();
        // An unmatched taskId only shows a toast and starts nothing.
        assertEquals("活动未配置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void voiceRedEnvelopeLoadsShowsItsAdAndClaimsTheReward() throws Exception {
        int coins = user.coin;
        int coupons = user.diamonds;
        // The voice envelope shows a loading dialog and reports YWHZ_VOICE, then closes the
        // dialog. The user gains 500 coins and one coupon, and TO_VOICE counts once for today.
        row(5).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> count("/api/reportAddCoinMsg") == 1);
        assertEquals("YWHZ_VOICE", server.lastRequest("/api/reportAddCoinMsg").bodyString("carrierType"));
        assertFalse(loading.isShowing());
        assertEquals(coins + 500, user.coin);
        assertEquals(coupons + 1, user.diamonds);
        assertEquals(1, user.today("TO_VOICE"));
    }

    @Test
    public void mokuStartsAfterItsPermissionsAndShowsItsGuideTheFirstTimeOnly() throws Exception {
        // The guide flag is set to true and all three permissions are granted, so the first click
        // starts MokuGuideActivity and logs the user id under MokuHelper.
        new AppPreferences(app).put("moku_flag_guide", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        row(9).performClick();
        drain();
        assertEquals(MokuGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ShadowLog.getLogsForTag("MokuHelper").size());
        assertTrue(ShadowLog.getLogsForTag("MokuHelper").get(0).msg.contains(user.userId));

        // The second click starts no guide but logs again: the guide is shown once, while each
        // click still logs a start.
        row(9).performClick();
        drain();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, ShadowLog.getLogsForTag("MokuHelper").size());
    }

    @Test
    public void refusedPermissionsStartNoMoku() throws Exception {
        // Nothing is granted here, so the click asks for permissions. The request is answered with
        // -1 for all three, which is PackageManager.PERMISSION_DENIED.
        row(9).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        drain();
        // The refusal shows a dialog naming the missing storage permission, and nothing is started
        // or logged.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("当前应用缺少必要权限(存储)"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("MokuHelper").isEmpty());
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.recy_tasks);
    }

    private View row(int index) {
        // Returns the clickable root of the row at index; getChildAt returns null for a row that
        // has not been laid out.
        return rows().getChildAt(index).findViewById(R.id.ll_task_root);
    }

    private String rowText(int index, int id) {
        return ((TextView) rows().getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * The status of the latest status request, or null before any was sent, so await can poll it
     * from the start.
     */
    private String lastStatus() {
        BackendStandIn.Recorded status = server.lastRequest("/api/setStatusInOneDayByCarrierType");
        return status == null ? null : status.bodyString("status");
    }

    /** Back to the tab past its refresh filter: it loads again and checks the trial. */
    private void resume() throws Exception {
        // The wait gets past the refresh filter; the resume then reloads the tab and checks the
        // trial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        drain();
    }

    /**
     * Adds a usage record for com.example.drainage covering the last minute, with ms milliseconds
     * in the foreground.
     */
    private void usedFor(long ms) {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.drainage")
                        .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(ms).build());
    }

    /**
     * Sets the usage-stats app op for this app's uid; MODE_ALLOWED lets the app read other apps'
     * usage.
     */
    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }
}
