/*
 * Tests the news tab, NewsWebActivity, VideoWebActivity, the box and bubble animations of
 * RedPacketManager, and the reward claims made through TaskManager. Each result is checked against
 * the requests `server` recorded and the fields of its user. setUp pauses the Choreographer and
 * resets the static flags the screens read, so that dialogs and the video allowance start the same
 * way in every test. Time moves only as the main looper is idled: until steps 20 ms at a time
 * while a condition is false, and elapse moves whole seconds in 100 ms frames. page opens an
 * article or video page, and loaded reports its URL finished, as the web engine would.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.androidkun.xtablayout.XTabLayout;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.adapter.NewsChannel;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.NewsDataManager;
import com.seltalia.gnews.manager.NewsTimeManager;
import com.seltalia.gnews.manager.RedPacketManager;
import com.seltalia.gnews.manager.TaskManager;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AwardActivity;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.ui.activitys.NewsWebActivity;
import com.seltalia.gnews.ui.activitys.RedAwardActivity;
import com.seltalia.gnews.ui.activitys.VideoWebActivity;
import com.seltalia.gnews.ui.activitys.WithdrawActivity;
import com.seltalia.gnews.ui.activitys.WrapperActivity;
import com.seltalia.gnews.ui.activitys.WxLoginActivity;
import com.seltalia.gnews.ui.fragment.DrawFeedFragment;
import com.seltalia.gnews.ui.fragment.MainVedioFragment;
import com.seltalia.gnews.ui.fragment.NewsFragment;
import com.seltalia.gnews.ui.fragment.ShortVedioFragment;
import com.seltalia.gnews.ui.widgets.NewcomerDialog;
import com.seltalia.gnews.ui.widgets.NewsRuleDialog;
import com.seltalia.gnews.ui.widgets.SignDialog;
import com.seltalia.gnews.utils.CryptoUtils.MD5Util;
import com.seltalia.library.widgets.BrowserLayout;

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

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The news tab, the article and video pages and their reading rewards against the backend
 * stand-in. A WebView loads nothing here: a test reports a page loaded, or a link tapped, to the
 * app's WebViewClient as the web engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends StandInTest {

    /**
     * These links lie outside the feed. Their MD5 is the tid the pages send to `server`.
     */
    private static final String ARTICLE = "https://news.example.com/a/1.html";
    private static final String VIDEO = "https://video.example.com/v/1.html";

    @Before
    public void setUp() {
        // animation frames (the countdown ring) run as the clock moves, not all at once
        ShadowChoreographer.setPaused(true);
        AppConfig.currentTab = 0;
        NewsTimeManager.getInstanceLazy().stop();
        // Both dialogs are marked as shown so they stay closed in tests that do not look for them;
        // the guest test clears the flags itself.
        ServerUrls.AppUrls.setNewcomerShown(true);
        ServerUrls.AppUrls.setSignShown(true);
        // videoSurplus is static, so it is set to the same value before every test.
        AppConfig.videoSurplus = 5;
        // Dialogs from earlier tests are forgotten, so getLatestDialog sees only this test's.
        ShadowDialog.reset();
    }

    @Test
    public void newsFeedPicksChannelsAndRoutesLinks() throws Exception {
        new NewsFragment().setUserVisibleHint(true); // marked visible by a pager before its view exists
        logInWithWechat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> server.lastRequest("/api/getHomeRuningMsg") != null);
        // The channel list is loaded here too, so the strip and the feed URLs are compared with
        // the same list.
        List<NewsChannel> channels = NewsDataManager.loadTabs();
        // The first child of tab_label holds one view per channel, so its child count equals the
        // channel count.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_label)).getChildAt(0);
        assertEquals(channels.size(), strip.getChildCount());
        WebView web = ((BrowserLayout) main.findViewById(R.id.browser)).getWebView();
        assertEquals(feed(channels.get(0)), shadowOf(web).getLastLoadedUrl());

        // Picking channel 2 loads its feed and toasts a hint.
        strip.getChildAt(2).performClick();
        assertEquals(feed(channels.get(2)), shadowOf(web).getLastLoadedUrl());
        assertEquals("若视频卡顿，请下拉刷新", ShadowToast.getTextOfLatestToast());

        // the "more" grid: its pick loads the channel and selects its tab
        main.findViewById(R.id.tv_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the grid out
        RecyclerView grid = popup.getContentView().findViewById(R.id.rv_popup);
        // Position 5 is the sixth channel. Picking it closes the popup, loads that feed and
        // selects tab 5.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertFalse(popup.isShowing());
        assertEquals(feed(channels.get(5)), shadowOf(web).getLastLoadedUrl());
        assertTrue(strip.getChildAt(5).isSelected());

        // a link inside the feed stays; one outside opens the article page; tel: dials
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the web view itself follow a link under the current feed, here that feed plus
        // /detail/7.
        assertFalse(client.shouldOverrideUrlLoading(web, feed(channels.get(5)) + "/detail/7"));
        // true means the app took the URL: an outside link starts NewsWebActivity with the link in
        // NEWS_URL.
        assertTrue(client.shouldOverrideUrlLoading(web, ARTICLE));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(ARTICLE, article.getStringExtra("NEWS_URL"));
        // tel: links are not loaded; they go to the dialer as ACTION_DIAL with the same data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:95555"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());

        // the reading time runs while the tab is in front
        NewsTimeManager.getInstanceLazy().reset();
        // Seven seconds of looper time give 7 elapsed seconds, so the stopwatch follows the looper
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(7, NewsTimeManager.getInstanceLazy().getElapsedSeconds());
    }

    @Test
    public void newsBoxBubblesAndTopBarOpenTheirScreensAndTheClaimIsPaid() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        int coins = user.coin;
        TaskManager.getInstance().reportReadTime(60); // a box's worth of reading
        // The report goes out asynchronously; the user's pending seconds become 60 once `server`
        // has it.
        until(() -> user.readSecondsPending == 60);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither the box nor the bubbles exist right after setup, so the test polls for both.
        until(() -> main.findViewById(R.id.red_box_container) != null && main.findViewById(R.id.bubble_view) != null);
        assertEquals("请领取奖励", text(main, R.id.tv_bubble));
        assertEquals("1/1", text(main, R.id.tv_reward_num));

        // the high reward is open today: the award screen first, the ordinary claim plays the video
        main.findViewById(R.id.cdvvYilanTime).performClick();
        // assertAward checks the started screen and the carrier BAIDU_NEWS with the numbers 300
        // and 1.
        Intent box = shadowOf(main).getNextStartedActivity();
        assertAward(box, AwardActivity.class, "BAIDU_NEWS", 300, 1);
        // The award screen is built from the box's own intent, so it gets the same extras.
        AwardActivity award = Robolectric.buildActivity(AwardActivity.class, box).setup().get();
        until(() -> award.findViewById(R.id.tvAwardLeftBtnNext).isShown());
        // The left button is the ordinary claim. Its first reportAddCoinMsg credits 300 coins and
        // clears the 60 pending seconds.
        award.findViewById(R.id.tvAwardLeftBtnNext).performClick();
        until(() -> count("/api/reportAddCoinMsg") == 1);
        assertEquals(coins + 300, user.coin);
        assertEquals(0, user.readSecondsPending);

        // A bubble opens the award screen for HOME_BUBBLE1 with zeros, and its frame hides once
        // tapped.
        main.findViewById(R.id.iv_bubble1).performClick();
        assertAward(shadowOf(main).getNextStartedActivity(), AwardActivity.class, "HOME_BUBBLE1", 0, 0);
        assertFalse(main.findViewById(R.id.fl_bubble1).isShown());

        int[] buttons = {R.id.iv_sign, R.id.iv_red_packet, R.id.iv_turn_table, R.id.tv_coin};
        // The values line up with buttons by index: sign gives wrapper type 4, and red packet and
        // turntable give 3. The coin text opens WithdrawActivity, which has no wrapper_type, so
        // the default -1 comes back.
        int[] wrapperTypes = {4, 3, 3, -1};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Only the first three buttons open WrapperActivity.
            assertEquals((i < 3 ? WrapperActivity.class : WithdrawActivity.class).getName(),
                    next.getComponent().getClassName());
            assertEquals(wrapperTypes[i], next.getIntExtra("wrapper_type", -1));
        }
    }

    @Test
    public void articlePageCountsDownPaysItsSmallRewardThenOpensTheBox() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        user.countToday("HIGH_ACTIVITY"); // the high reward had: the red packet's video first
        int coins = user.coin;
        // page opens the article and reports it loaded.
        ActivityController<NewsWebActivity> controller = page(NewsWebActivity.class, ARTICLE);
        NewsWebActivity page = controller.get();
        until(() -> page.findViewById(R.id.red_box_container) != null && page.findViewById(R.id.tv4) != null);
        // The page identifies the article to `server` by the MD5 of its URL, sent as tid.
        assertEquals(MD5Util.md5(ARTICLE), server.lastRequest("/api/getHomeNewsBaseMsg").bodyString("tid"));
        assertEquals("0/1", text(page, R.id.tv_reward_num));
        assertEquals("+20金币", text(page, R.id.tv_packet_coin));
        assertEquals("进度:0/10", text(page, R.id.tv4));

        // the countdown's end claims the article's small reward, and the box opens
        elapse(28);
        until(() -> count("/api/reportAddCoinMsg") == 1);
        assertEquals("BAIDUNEWS_MINI", server.lastRequest("/api/reportAddCoinMsg").bodyString("carrierType"));
        // The small reward pays 20 coins, as the +20金币 label showed.
        assertEquals(coins + 20, user.coin);
        // One more second lets the page ask `server` again, and the second getHomeNewsBaseMsg
        // brings the box's new bubble text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> count("/api/getHomeNewsBaseMsg") == 2);
        assertEquals("点击领取金币", text(page, R.id.tv_bubble));

        page.findViewById(R.id.cdvvYilanTime).performClick();
        Intent box = shadowOf(page).getNextStartedActivity();
        // With the high reward already had today, the box opens RedAwardActivity instead of
        // AwardActivity.
        assertAward(box, RedAwardActivity.class, "BAIDU_NEWS", 300, 1);
        RedAwardActivity red = Robolectric.buildActivity(RedAwardActivity.class, box).setup().get();
        // The video button makes the box claim. The user gains 300 more coins, 320 above the start
        // counting the earlier 20.
        red.findViewById(R.id.ivRedAwardVedio).performClick();
        until(() -> count("/api/reportAddCoinMsg") == 2);
        assertEquals(coins + 320, user.coin);

        page.findViewById(R.id.iv_back).performClick();
        // The back arrow finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void videoTabOpensVideoPagesWithTheirBoxAndTheDrawFeed() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        int coins = user.coin;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rl_two).performClick();
        WebView list = ((BrowserLayout) main.findViewById(R.id.blShortVedio)).getWebView();
        // The video list hands an outside video link to the app, which starts VideoWebActivity
        // with it.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, VIDEO));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoWebActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(VIDEO, video.getStringExtra("NEWS_URL"));

        ActivityController<VideoWebActivity> controller = page(VideoWebActivity.class, VIDEO);
        VideoWebActivity page = controller.get();
        until(() -> page.findViewById(R.id.red_box_container) != null);
        // The video page sends the MD5 of its URL as tid to getVedioPageRedMsg.
        assertEquals(MD5Util.md5(VIDEO), server.lastRequest("/api/getVedioPageRedMsg").bodyString("tid"));
        // 178 s of frames run the video countdown to its end, and its claim carries
        // VEDIO_RED_MINI.
        elapse(178);
        until(() -> count("/api/reportAddCoinMsg") == 1);
        assertEquals("VEDIO_RED_MINI", server.lastRequest("/api/reportAddCoinMsg").bodyString("carrierType"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> text(page, R.id.tv_bubble).equals("点击领取金币"));
        page.findViewById(R.id.cdvvYilanTime).performClick();
        // The video box opens AwardActivity for VEDIO_RED with 150 and 1. Opening it pays nothing,
        // so the coins stay at the 20 from the small reward.
        assertAward(shadowOf(page).getNextStartedActivity(), AwardActivity.class, "VEDIO_RED", 150, 1);
        assertEquals(coins + 20, user.coin);

        // leaving the page stops the reading time
        page.findViewById(R.id.tv_close).performClick();
        // A click on close does not drive the lifecycle under Robolectric, so the controller
        // pauses, stops and destroys the page.
        controller.pause().stop().destroy();
        int read = NewsTimeManager.getInstanceLazy().getElapsedSeconds();
        // The count must not change over 5 s more, which shows the stopwatch stopped with the
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(read, NewsTimeManager.getInstanceLazy().getElapsedSeconds());

        // the second tab: the draw feed's widget in its container
        ((XTabLayout) main.findViewById(R.id.xtFragmentVedio)).getTabAt(1).select();
        // Selecting a tab commits child fragments on the looper, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        // The draw feed is a child of the video tab's fragment, tagged FRAGMENT_TAG_SMALL_VEDIO,
        // and its widget is the only child of frame_container.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_TWO").getChildFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG_SMALL_VEDIO") instanceof DrawFeedFragment);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.frame_container)).getChildCount());
    }

    @Test
    public void videoTabRecreatedKeepsOneOfEachVideoPage() {
        // A plain FragmentActivity hosts MainVedioFragment alone, so only the fragment's own state
        // lives through the recreation below.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainVedioFragment(), "video").commitNow();
        ((XTabLayout) controller.get().findViewById(R.id.xtFragmentVedio)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // The state is saved before destroy, and setup(state) rebuilds the activity from it,
        // restoring the video fragment and its child pages.
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup(state);
        shadowOf(Looper.getMainLooper()).idle();
        ((XTabLayout) controller.get().findViewById(R.id.xtFragmentVedio)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the second tab after the restore must reuse the restored pages. There are two
        // children, the short-video page hidden and the draw feed shown, and no second copy of
        // either.
        List<Fragment> pages = controller.get().getSupportFragmentManager().findFragmentByTag("video")
                .getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0) instanceof ShortVedioFragment && pages.get(0).isHidden());
        assertTrue(pages.get(1) instanceof DrawFeedFragment && !pages.get(1).isHidden());
    }

    @Test
    public void redBoxAndBubblesRunOneAnimationEachThroughRepeatsAndPauses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity page = controller.get();
        // The activity gets an empty content view for the box to be added to.
        page.setContentView(new FrameLayout(page));
        RedPacketManager boxes = RedPacketManager.Companion.getInstance();
        // an article already read: its box is reached at once, and shown again it keeps one observer
        LifecycleRegistry lifecycle = (LifecycleRegistry) page.getLifecycle();
        // The observer count is taken before the boxes, so the one added observer can be counted.
        int observers = lifecycle.getObserverCount();
        // It is called twice with the same arguments; the second call must not add another
        // lifecycle observer.
        boxes.showActivityRedBox(page, 30, false, true, 50, null, null);
        boxes.showActivityRedBox(page, 30, false, true, 50, null, null);
        assertEquals(observers + 1, lifecycle.getObserverCount());
        // 300 ms of frames let the box animation start before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controller.pause();
        // The pause takes the box animation off, and the resume must add back exactly one.
        int paused = ValueAnimator.getCurrentAnimationsCount();
        controller.resume();
        assertEquals(paused + 1, ValueAnimator.getCurrentAnimationsCount()); // its box swings again

        // bubbles shown again without a countdown float once each
        Fragment holder = new Fragment();
        page.getSupportFragmentManager().beginTransaction().add(holder, "bubbles").commitNow();
        // A second showBubbles with the same arguments must start no further float animations, so
        // the count stays the same.
        boxes.showBubbles(holder, true, true, 0, 0, null);
        int floating = ValueAnimator.getCurrentAnimationsCount();
        boxes.showBubbles(holder, true, true, 0, 0, null);
        assertEquals(floating, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void guestIsOfferedTheNewcomerRewardAndLoginWhereAUserSignsAndReadsTheRules() throws Exception {
        // Both flags are false, so the guest gets the newcomer dialog and later the user gets the
        // sign dialog.
        ServerUrls.AppUrls.setNewcomerShown(false);
        ServerUrls.AppUrls.setSignShown(false);
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> guest.findViewById(R.id.red_box_container) != null);
        // The guest sees the newcomer dialog, and its button leads to the login screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewcomerDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.try_onClick).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // Each reward control sends the guest to the login screen instead of its own screen.
        for (int id : new int[]{R.id.cdvvYilanTime, R.id.iv_bubble1, R.id.iv_sign, R.id.tv_coin}) {
            guest.findViewById(id).performClick();
            assertEquals(WxLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        }
        WebView web = ((BrowserLayout) guest.findViewById(R.id.browser)).getWebView();
        // For a guest, the feed itself loads an outside article link instead of opening the
        // article page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ARTICLE));

        // Dialogs are forgotten, so the next latest dialog is the user's.
        ShadowDialog.reset();
        logInWithWechat();
        elapse(1); // past the news tab's refresh filter
        MainActivity user = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> user.findViewById(R.id.red_box_container) != null);
        // The logged-in user gets the sign dialog, and its sign button opens wrapper type 4 just
        // as iv_sign does.
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign instanceof SignDialog);
        sign.findViewById(R.id.tv_sign).performClick();
        Intent wrapper = shadowOf(user).getNextStartedActivity();
        assertEquals(4, wrapper.getIntExtra("wrapper_type", 0));
        // nothing read yet: the box asks for an article and shows the rules
        assertEquals("阅读一条资讯", text(user, R.id.tv_bubble));
        user.findViewById(R.id.cdvvYilanTime).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewsRuleDialog);
        // The rules dialog is all the box opens; no activity is started.
        assertNull(shadowOf(user).getNextStartedActivity());
    }

    @Test
    public void fullBottomPacketOpensTheTasksTabFromAnArticleAndFromTheTab() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        // Nine BAIDU_NEWS boxes are counted today, one short of the ten the packet needs, so the
        // page later shows 9/10.
        for (int i = 0; i < 9; i++) user.countToday("BAIDU_NEWS");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> first.findViewById(R.id.tv4) != null);
        // With the packet not full, the go button does nothing to the tab, which stays at 0.
        assertEquals("未达标", text(first, R.id.btn_go));
        first.findViewById(R.id.btn_go).performClick();
        assertEquals(0, AppConfig.currentTab);

        NewsWebActivity page = page(NewsWebActivity.class, ARTICLE).get();
        until(() -> page.findViewById(R.id.tv4) != null);
        assertEquals("进度:9/10", text(page, R.id.tv4));
        // the tenth box is opened; the next article in the page reads the full packet
        user.countToday("BAIDU_NEWS");
        // A new URL reported loaded in the same page makes it read the packet again, now 10/10.
        loaded(page, ARTICLE + "?next");
        until(() -> text(page, R.id.tv4).equals("进度:10/10"));
        assertEquals("领奖励", text(page, R.id.btn_go));
        page.findViewById(R.id.btn_go).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After the main screen starts, currentTab becomes 2, the tasks tab, within 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, AppConfig.currentTab);

        elapse(1); // past the news tab's refresh filter
        // A fresh main screen reads the full packet too, and its go button switches to tasks in
        // place and selects that label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.findViewById(R.id.tv4) != null);
        assertEquals("领奖励", text(main, R.id.btn_go));
        main.findViewById(R.id.btn_go).performClick();
        assertEquals(2, AppConfig.currentTab);
        assertTrue(main.findViewById(R.id.tab_tv_four).isSelected());
    }

    @Test
    public void countdownHoldsWhileThePageIsAwayAndAReadArticlePaysOnce() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        ActivityController<NewsWebActivity> controller = page(NewsWebActivity.class, ARTICLE);
        until(() -> controller.get().findViewById(R.id.red_box_container) != null);
        // 20 s of the 28 s countdown run, and then the page is paused.
        elapse(20);
        controller.pause();
        // While the page is paused, 60 s of looper time and 300 ms of real time must not end the
        // countdown, so no claim is made.
        elapse(60);
        Thread.sleep(300);
        assertEquals(0, count("/api/reportAddCoinMsg"));
        controller.resume();
        // After the resume the remaining 8 s finish the countdown, 20 + 8 = 28, and the small
        // reward is claimed once.
        elapse(8);
        until(() -> count("/api/reportAddCoinMsg") == 1);
        int coins = user.coin;

        // the same article again: no second countdown, its small reward refused, its box paid once
        ActivityController<NewsWebActivity> second = page(NewsWebActivity.class, ARTICLE);
        NewsWebActivity again = second.get();
        until(() -> again.findViewById(R.id.red_box_container) != null);
        // The article opened again shows its box already reached at 1/1 and asks for the claim.
        assertEquals("1/1", text(again, R.id.tv_reward_num));
        assertEquals("点击领取金币", text(again, R.id.tv_bubble));
        // `server` refuses the small reward of an article already paid with a 400, and the app
        // toasts the refusal.
        claim(again, "BAIDUNEWS_MINI", "该奖励已领取");
        again.findViewById(R.id.cdvvYilanTime).performClick();
        assertAward(shadowOf(again).getNextStartedActivity(), AwardActivity.class, "BAIDU_NEWS", 300, 1);
        // The first box claim pays 300. A second claim for the same article is refused, so the
        // coins rise by 300 only.
        claim(again, "BAIDU_NEWS", null);
        claim(again, "BAIDU_NEWS", "阅读时长不足，请继续阅读");
        assertEquals(coins + 300, user.coin);
        // The return from the award screen refreshes the box, which now asks for another article.
        // A tap then only toasts and starts nothing.
        second.pause().resume(); // back from the award screen
        until(() -> text(again, R.id.tv_bubble).equals("请更换一篇"));
        again.findViewById(R.id.cdvvYilanTime).performClick();
        assertEquals("当前文章奖励已领取，请阅读其他文章", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The article's claim as the page and the ad make it; a refusal's message is toasted. */
    private void claim(Activity page, String carrier, String refusal) throws Exception {
        // The claim count is taken beforehand, so the wait below is for this claim's own request.
        int claims = count("/api/reportAddCoinMsg");
        HashMap<String, Object> params = new HashMap<>();
        params.put("carrierType", carrier);
        params.put("tid", MD5Util.md5(ARTICLE));
        TaskManager.getInstance().claimReward(page, params);
        until(() -> count("/api/reportAddCoinMsg") == claims + 1);
        // An accepted claim is answered with 200; a refused one is a 400 whose message the app
        // toasts.
        assertEquals(refusal == null ? 200 : 400, server.lastRequest("/api/reportAddCoinMsg").status);
        if (refusal != null) until(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles the main looper a frame at a time (frames lay the views out) until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // There are at most 500 rounds of 20 ms looper time plus a 20 ms real sleep, about 10 s of
        // each, so work on other threads also has time to finish before the final check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets seconds pass, a frame each tenth of a second (one idle runs one frame here). */
    private static void elapse(int seconds) {
        // The loop runs seconds × 10 idles of 100 ms, so elapse(28) runs 280 frames and moves the
        // clock 28 s.
        for (int i = 0; i < seconds * 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String feed(NewsChannel channel) {
        // A channel's feed URL is built by the app's buildBaiduUrl from the channel id.
        return NewsDataManager.buildBaiduUrl(channel.getId());
    }

    /** The article or video page on url, its page reported loaded. */
    private static <T extends Activity> ActivityController<T> page(Class<T> cls, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("NEWS_URL", url);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // setup loads nothing into the WebView, so the page is told the URL finished loading.
        loaded(controller.get(), url);
        return controller;
    }

    /** The page's browser finished loading url, as the web engine tells the app's WebViewClient. */
    private static void loaded(Activity activity, String url) {
        // Both page types keep their browser under browser_news.
        WebView web = ((BrowserLayout) activity.findViewById(R.id.browser_news)).getWebView();
        // onPageFinished is called on the client the page installed, as the web engine would call
        // it after a load.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }
}
