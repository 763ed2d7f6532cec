/*
 * Exercises the CPD task flow under Robolectric: TaskCpdActivity's grid and history tab,
 * NewPeopleDialog, DownloadApkManager's APK downloads and UpdateService's own update. It runs
 * against the test server, which serves the APKs, answers the partner API and records every
 * tracking request. Device events come from helpers: addApp makes a package launchable, install
 * first creates every service the app asked to start and then broadcasts PACKAGE_ADDED, and use
 * adds a usage record. Screens are read and tapped through row, click and tap, which advance the
 * main looper first, and started intents are collected through started. assertClaimedOnce opens
 * the award twice and expects payment and then refusal.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.ad.AdPackageInfo;
import com.seltalia.gnews.ad.download.CoralPackageManager;
import com.seltalia.gnews.ad.download.CpdTracker;
import com.seltalia.gnews.common.watch.InstallBroadcastWatcher;
import com.seltalia.gnews.manager.DownloadApkManager;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.mvp.model.SydCpdListBean;
import com.seltalia.gnews.mvp.model.TzTaskBean;
import com.seltalia.gnews.network.CpdApi;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.service.UpdateService;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.TaskCpdActivity;
import com.seltalia.gnews.ui.fragment.TaskCpdHistoryFragment;
import com.seltalia.gnews.ui.widgets.DownloadProgressDialog;
import com.seltalia.gnews.ui.widgets.NewPeopleDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * CPD tasks against the stand-in's backend and CPD partner, with the downloads, installs and the
 * app update they rest on. An install is made as a device shows it: the package appears in the
 * package manager and PACKAGE_ADDED goes to the relay service the app started; a trial is the
 * app's usage record.
 */
@RunWith(RobolectricTestRunner.class)
public class CpdTasksTest extends StandInTest {

    private static final String READER = "com.partner.reader";
    private static final String WEATHER = "com.partner.weather";
    private static final String PUZZLE = "com.partner.puzzle";
    /**
     * Tracking stages in the order a task reports them; each is a path segment under /cpd/track,
     * spelled exactly as the server records it.
     */
    private static final String[] STAGES = {"show", "clikc", "download_start", "download_finish",
            "install_start", "install_finish", "activation"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        // MODE_DEFAULT, so the grid first asks for usage access and tests grant it when they need
        // it.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        // Installs from unknown sources are allowed unless a test turns them off.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // FileProvider keeps the roots it read once per process; each test has its own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void cpdTaskGoesFromDownloadThroughInstallAndTrialToItsClaim() throws Exception {
        String uid = logInWithWechat().userId;
        ActivityController<TaskCpdActivity> controller = Robolectric.buildActivity(TaskCpdActivity.class).setup();
        TaskCpdActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recy_task);
        // The partner's three materials fill the grid; waiting on laid-out child views makes the
        // rows readable.
        await(() -> grid.getChildCount() == 3);
        assertEquals("读书小说", row(grid, 0, R.id.item_tv_title));
        assertEquals("+800金币", row(grid, 0, R.id.item_tv_coin));

        // the trial is measured from usage access: asked for first
        click(grid, 0);
        // Without usage access, the click shows a dialog whose right button opens the usage-access
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started(activity).getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        click(grid, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("下载并试玩30秒", ((TextView) dialog.findViewById(R.id.dialog_tv_text1)).getText().toString());
        // The download button closes the dialog and, once the APK is saved, starts the installer
        // with the APK MIME type.
        dialog.findViewById(R.id.dialog_btn_download).performClick();
        Intent installer = started(activity);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertFalse(dialog.isShowing());

        install(app.getPackageName()); // the app's own update is not the task's app
        // Installing the app's own package leaves the row at its download label, so the relay must
        // match on the task's package.
        assertEquals("立即下载", row(grid, 0, R.id.item_btn_submit));
        install(READER);
        assertEquals("去试玩", row(grid, 0, R.id.item_btn_submit));
        click(grid, 0);
        assertEquals(READER, started(activity).getComponent().getPackageName());

        // a trial cut short: the try-again award once, no activation
        use(READER, 10);
        // The trial is checked on resume; 10 s is short of the 30 s the dialog asks for.
        controller.pause().resume().pause().resume();
        assertEquals("继续试玩", row(grid, 0, R.id.item_btn_submit));
        // A short trial opens the award with CPD_SYD and no coin, and only once: nothing else was
        // started after it.
        assertAward(started(activity), AwardActivity.class, "CPD_SYD", 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Another 20 s of use, together with the earlier 10 s, unlocks the claim.
        use(READER, 20);
        controller.pause().resume().pause().resume();
        assertEquals("立即领取", row(grid, 0, R.id.item_btn_submit));
        click(grid, 0);
        Intent claim = started(activity);
        // The claim pays the grid's 800 coins and finishes the task screen.
        assertAward(claim, AwardActivity.class, "CPD_SYD", 800, 0);
        assertTrue(activity.isFinishing());
        // Every tracking stage for this user and package reached the server exactly once over the
        // whole flow.
        assertEachStageOnce(uid, READER);
        assertClaimedOnce(claim, 800, "请先完成试玩任务");

        // an install watcher stopped twice, as from two lifecycle callbacks
        InstallBroadcastWatcher watcher = new InstallBroadcastWatcher(app, null).start();
        // A second stopWatching on the same watcher must not throw.
        watcher.stopWatching();
        watcher.stopWatching();

        // an installed ad app is known by its package, not by another package's like name
        CoralPackageManager.getInstance().addPackage(new AdPackageInfo("读书小说", "com.example.coral", "好书"));
        assertTrue(CoralPackageManager.getInstance().hasPackage("com.example.coral", "读书小说", "好书"));
        // Lookups match on the package name, so the same title under another package is not found.
        assertFalse(CoralPackageManager.getInstance().hasPackage("com.example.other", "读书小说", null));
    }

    @Test
    public void useAppTaskOfAnActivatedAppIsTriedAndClaimedOnTheHistoryTab() throws Exception {
        String uid = logInWithWechat().userId;
        // Reports the activation stage directly, so the server counts WEATHER as activated for
        // this user before the screen loads.
        CpdApi.CpdApiHolder.getInstance().getCpdDetail(server.getBaseUrl() + track(uid, WEATHER, "activation"))
                .toBlocking().first();
        addApp(WEATHER);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ActivityController<TaskCpdActivity> controller = Robolectric.buildActivity(TaskCpdActivity.class).setup();
        TaskCpdActivity activity = controller.get();
        activity.findViewById(R.id.tv_tab_history).performClick();
        // Lets the tab's fragment transaction commit before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The history list lives in its fragment; the grid with the same id belongs to the
        // activity.
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TaskCpdHistoryFragment).findFirst().get()
                .requireView().findViewById(R.id.recy_task);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("天气预报", row(list, 0, R.id.item_tv_title));
        assertEquals("+200金币", row(list, 0, R.id.item_tv_coin));

        click(list, 0);
        assertEquals(WEATHER, started(activity).getComponent().getPackageName());
        use(WEATHER, 30);
        controller.pause().resume();
        assertEquals("立即领取", row(list, 0, R.id.item_btn_submit));
        click(list, 0);
        Intent claim = started(activity);
        assertAward(claim, AwardActivity.class, "CPD_USEAPP", 200, 0);
        // The extra id is the package plus today's date, so this claim is keyed once per app per
        // day.
        assertEquals(WEATHER + "@" + LocalDate.now(), claim.getStringExtra("main_extra_id"));
        assertClaimedOnce(claim, 200, "该奖励已领取");
        assertEquals("已完成", row(list, 0, R.id.item_btn_submit));
        // the activated app is no longer offered on the grid
        RecyclerView grid = activity.findViewById(R.id.recy_task);
        // The grid drops from 3 rows to 2 once WEATHER is activated.
        await(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void gridWithNoAppLeftToOfferShowsTheEmptyView() throws Exception {
        logInWithWechat();
        for (String pkg : new String[]{READER, WEATHER, PUZZLE}) addApp(pkg);
        TaskCpdActivity activity = Robolectric.buildActivity(TaskCpdActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        // The detail is fetched exactly once, even when every material is filtered out.
        assertEquals(1, count("/api/cpd/1/detail/"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recy_task)).getAdapter().getItemCount());
    }

    @Test
    public void newUserDialogButtonFollowsTheTaskFromDownloadToReward() throws Exception {
        String uid = logInWithWechat().userId;
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewPeopleDialog dialog = new NewPeopleDialog(host);
        List<Object> reward = new ArrayList<>();
        // The dialog sends its tracking stages through this CpdTracker.
        dialog.setCpdHelper(new CpdTracker());
        dialog.setOnTryPlayCallback(new NewPeopleDialog.OnTryPlayCallback() {
            @Override
            public void onFlush(boolean isShCpd) {
            }

            @Override
            public void onGetReward(boolean isShCpd, int coin, String taskType) {
                // Keeps the three callback arguments in order, so they can be compared as one
                // list.
                Collections.addAll(reward, isShCpd, coin, taskType);
            }
        });
        // The task from partnerTask carries 800 coins, which must come back in onGetReward with
        // NEW_USER as taskType.
        dialog.loadSuccess(partnerTask(WEATHER), 30, 0.3, "NEW_USER");
        dialog.showWithMy();
        TextView button = dialog.findViewById(R.id.btn_try_play);
        assertEquals("立即下载", button.getText().toString());

        tap(dialog);
        arrive(() -> DownloadApkManager.getInstance().isApkDownloaded(WEATHER));
        // Progress updates are still queued after the file is saved; the loop runs single tasks,
        // at most 500, until the 100% label shows, because a full idle would pass straight to the
        // next label.
        for (int i = 0; i < 500 && !button.getText().toString().equals("下载中100%"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("下载中100%", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("去安装", button.getText().toString());
        tap(dialog);
        assertEquals("application/vnd.android.package-archive", started(host).getType());
        install(WEATHER);
        assertEquals("去试玩30秒", button.getText().toString());
        tap(dialog);
        assertEquals(WEATHER, started(host).getComponent().getPackageName());
        use(WEATHER, 30);
        dialog.activityResume();
        dialog.activityResume();
        assertEquals("领取奖励", button.getText().toString());
        tap(dialog);
        assertFalse(dialog.isShowing());
        // isShCpd false, the task's 800 coins and the NEW_USER type given to loadSuccess.
        assertEquals(Arrays.asList(false, 800, "NEW_USER"), reward);
        // a second tap on the ad ("去安装") clicks and finishes the download again; the rest once
        for (String stage : STAGES) await(() -> count(track(uid, WEATHER, stage)) > 0);
        // Stages starting with "cl" and download_finish are expected twice, every other stage
        // once.
        for (String stage : STAGES) assertEquals(stage, stage.startsWith("cl") || stage.equals("download_finish") ? 2 : 1, count(track(uid, WEATHER, stage)));
    }

    @Test
    public void apkDownloadReportsProgressAndInstallsThroughTheFileProviderOnceAllowed() throws Exception {
        // With installs from unknown sources refused, the manager sends the user to the settings
        // after the download instead of to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = listen();
        DownloadApkManager.getInstance().downloadApkNamed(host, apk(PUZZLE), PUZZLE);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started(host).getAction());
        // Listener order: start, then progress events, the last of them with cur equal to total,
        // then the saved path.
        assertEquals("start", heard.get(0));
        assertEquals("262144/262144", heard.get(heard.size() - 2));
        assertTrue(heard.get(heard.size() - 1).endsWith("/apk/" + PUZZLE + ".apk"));

        // back from the settings with installs allowed
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The pending APK is then installed through FileProvider: a content URI under cache/apk,
        // with read permission granted to the installer.
        DownloadApkManager.getInstance().resumeInstallAfterPermission();
        Intent installer = started(host);
        assertEquals("content://com.seltalia.gnews.fileprovider/cache/apk/" + PUZZLE + ".apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNothingToInstall() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = listen();
        // This download fails: the listener hears only start, no file is kept and no installer or
        // settings screen opens.
        DownloadApkManager.getInstance().downloadApkNamed(host, apk("com.partner.gone"), "com.partner.gone");
        await(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("start"), heard);
        assertFalse(DownloadApkManager.getInstance().isApkDownloaded("com.partner.gone"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void updateDownloadsWithItsNotificationAndProgressDialogThenOpensTheInstaller() throws Exception {
        // The dialog is fed from the service's progress listener, as a caller would feed it.
        DownloadProgressDialog progress = new DownloadProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        progress.show();
        UpdateService service = update(apk(app.getPackageName()));
        boolean[] complete = {false};
        service.setProgressListener(new UpdateService.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                progress.setProgress(100, percent);
            }

            @Override
            public void onDownloadComplete() {
                complete[0] = true;
            }
        });
        await(() -> complete[0]);
        assertEquals("正在下载  100%", ((TextView) progress.findViewById(R.id.tv_download_progress)).getText().toString());
        // The notification reaches 100% as well.
        assertEquals("100%", notificationPercent());
        // The installer is started from the application context, with a FileProvider URI whose
        // file is named after app_name.
        assertEquals("content://com.seltalia.gnews.fileprovider/cache/gnews_update.apk",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Three seconds later, notification 11 is gone and the service has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(notifications().getNotification(11));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void updateThatFailsSaysSoAndOneWithoutItsPathJustStops() throws Exception {
        update(apk("com.partner.gone"));
        // A failed update puts its error into the notification's percent text and opens no
        // installer.
        await(() -> "下载错误".equals(notificationPercent()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Bound without the path extra, the service downloads nothing and stops itself within
        // three seconds.
        UpdateService unnamed = Robolectric.buildService(UpdateService.class).create().bind().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(unnamed).isStoppedBySelf());
    }

    // ---------------------------------------------------------------- device and partner

    private void usageAccess(int mode) {
        // Same usage-stats app op as in AwardScreensTest, set for this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** The package with a launcher activity, as an installed app has. */
    private void addApp(String pkg) {
        // A .Main activity with a MAIN/LAUNCHER filter makes pkg resolvable as a launchable app;
        // addActivityIfNotPresent keeps repeated calls from adding it twice.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Installs pkg: the system runs the services the app started, then announces the package. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void install(String pkg) throws Exception {
        // Drains every queued service start, building each from its intent's class, so the install
        // relays exist before the broadcast.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class) Class.forName(started.getComponent().getClassName()), started).create();
        }
        // The app's own package is already known, so it is not added as a launchable app.
        if (!pkg.equals(app.getPackageName())) addApp(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // Runs the receivers and the work they post, so rows show the new state at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** pkg was in the foreground for seconds more. */
    private void use(String pkg, int seconds) {
        // The record ends now, with a first timestamp one millisecond before the foreground span;
        // for 30 s that is first = now - 30001 and total = 30000.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - seconds * 1000L - 1).setLastTimeStamp(now)
                .setTotalTimeInForeground(seconds * 1000L).build());
    }

    /** The partner's material for pkg as a caller of the dialog builds its task (like the CPD grid). */
    private TzTaskBean partnerTask(String pkg) {
        // Posts the account id to the CPD detail endpoint and blocks for the answer, then builds a
        // task from the material whose app_apk_name equals pkg: 800 coins, with the app URL and
        // tracker set so the dialog can download and report.
        JsonObject ask = new JsonObject();
        ask.addProperty("account_id", UserManager.getInstance().getUserId());
        JsonObject answer = CpdApi.CpdApiHolder.getInstance()
                .postCpdDetail("", RequestBody.create(MediaType.parse("application/json"), ask.toString()))
                .toBlocking().first();
        for (SydCpdListBean.DataBean.MaterialsBean m : new Gson().fromJson(answer, SydCpdListBean.class).getData().getMaterials()) {
            if (!m.getApp_apk_name().equals(pkg)) continue;
            TzTaskBean task = new TzTaskBean(m.getIcons(), m.getDescription(), m.getTitle(), false, 800, 0, pkg);
            task.setApp_url(m.getApp_url());
            task.setTrackerBean(m.getTracker());
            return task;
        }
        // A package without material fails the test instead of returning null.
        throw new AssertionError("no material for " + pkg);
    }

    private String apk(String pkg) {
        // APK address on the test server; the file is named after the package.
        return server.getBaseUrl() + "/cpd/apk/" + pkg + ".apk";
    }

    private static String track(String uid, String pkg, String stage) {
        // Path of one tracking report, relative to the server, as count matches it against
        // recorded requests.
        return "/cpd/track/" + uid + "/" + pkg + "/" + stage;
    }

    private void assertEachStageOnce(String uid, String pkg) throws InterruptedException {
        // Each stage is awaited first because reports are asynchronous; then exactly one of each
        // is required.
        for (String stage : STAGES) await(() -> count(track(uid, pkg, stage)) > 0);
        for (String stage : STAGES) assertEquals(stage, 1, count(track(uid, pkg, stage)));
    }

    // ---------------------------------------------------------------- screens

    /** The text of a view in a row, once the list shows its latest data. */
    private static String row(RecyclerView list, int position, int id) {
        // 100 ms of looper time lets pending adapter updates bind before the holder is read;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView list, int position) {
        // Reading the row first flushes pending updates, so the click reaches the current holder.
        row(list, position, R.id.item_btn_submit);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_btn_submit).performClick();
        // Runs what the click posted, such as dialogs and started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the dialog's button, a second after the last one. */
    private static void tap(NewPeopleDialog dialog) {
        // One second between taps, so that each tap passes the dialog's click filter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.iv).performClick();
    }

    /** The next activity the app starts. */
    private static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array keeps the intent once found, so getNextStartedActivity, which takes the intent
        // off the queue, is not called again on later polls.
        await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The award screen opened with the claim pays it; opened with it again, it is refused. */
    private void assertClaimedOnce(Intent claim, int coin, String refusal) throws InterruptedException {
        // The coin is read from the server before the screens open; the second screen with the
        // same intent must leave it unchanged and show the refusal toast.
        BackendStandIn.User user = server.userForToken(UserManager.getInstance().getToken());
        int coins = user.coin;
        Robolectric.buildActivity(AwardActivity.class, claim).setup();
        await(() -> user.coin == coins + coin);
        Robolectric.buildActivity(AwardActivity.class, claim).setup();
        await(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins + coin, user.coin);
    }

    private List<String> listen() {
        // Each callback appends one string, start, cur/total or the saved path, so tests can check
        // order and content.
        List<String> heard = new ArrayList<>();
        DownloadApkManager.getInstance().setProgressListener(new DownloadApkManager.ProgressListener() {
            @Override
            public void onDownloadProgress(int cur, int total) {
                heard.add(cur + "/" + total);
            }

            @Override
            public void onDownloadStart() {
                heard.add("start");
            }

            @Override
            public void onDownloadSuccess(String path) {
                heard.add(path);
            }
        });
        return heard;
    }

    /** UpdateService bound as a caller binds it, with the APK's path and the app name. */
    private UpdateService update(String path) {
        // app_name names the saved file, as the gnews_update.apk URI in the update test shows.
        Intent bind = new Intent(app, UpdateService.class).putExtra("path", path).putExtra("app_name", "gnews_update");
        // Created and then bound, as a client would; bound without the path extra, the service
        // stops itself.
        ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, bind).create().bind();
        return controller.get();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The percent text of the update's notification (notification_item). */
    private String notificationPercent() {
        // Applies the notification's RemoteViews to a throwaway parent to read the percent text;
        // getNotification gives null once notification 11 is cancelled, so this is read only while
        // it shows.
        View view = notifications().getNotification(11).contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.notificationPercent)).getText().toString();
    }
}
