// Part of the backend stand-in (see BackendStandIn): News and video: article and video reward state.
package com.seltalia.gnews.server;

import com.google.gson.JsonObject;
import com.seltalia.gnews.server.BackendStandIn.Answer;
import com.seltalia.gnews.server.BackendStandIn.Call;
import com.seltalia.gnews.server.BackendStandIn.User;

/**
 * The red boxes of the article and video pages. A page (its tid, the md5 of its URL) runs its
 * countdown once a day; the countdown's end claims the page's small reward (BAIDUNEWS_MINI,
 * VEDIO_RED_MINI), and each page so read opens one big reward (BAIDU_NEWS, VEDIO_RED). The news
 * box also opens with reported reading time (addHomeNewsTime), NEWS_BOX_SECONDS a box. The claims
 * are rows of RewardEndpoints' carriers table, whose rules are the methods below.
 */
final class NewsEndpoints {

    /** Seconds a page's countdown runs: an article, a video. */
    static final int ARTICLE_SECONDS = 30;
    static final int VIDEO_SECONDS = 180;
    /** A page's small reward, and pages a day (per kind) that pay it. */
    static final int MINI_COIN = 20;
    static final int PAGES_PER_DAY = 30;
    /** The video page's big reward, once a day (the task hall's VEDIO_RED). */
    static final int VIDEO_RED_COIN = 150;
    static final int VIDEO_RED_DI = 1;

    NewsEndpoints(BackendStandIn server) {
        server.route("/api/getHomeNewsBaseMsg", true, call -> page(call, "BAIDUNEWS_MINI", ARTICLE_SECONDS,
                BackendStandIn.NEWS_BOX_COIN, BackendStandIn.NEWS_BOX_DI, canOpenBox(call.user),
                call.user.today("BAIDU_NEWS") < BackendStandIn.NEWS_BOXES_PER_DAY));
        server.route("/api/getVedioPageRedMsg", true, call -> page(call, "VEDIO_RED_MINI", VIDEO_SECONDS,
                VIDEO_RED_COIN, VIDEO_RED_DI, videoRefusal(call.user, call) == null, call.user.today("VEDIO_RED") < 1));
    }

    /** MainVideoMsgBean of one page: its countdown, its small reward and the big reward it opens. */
    private static Answer page(Call call, String mini, int seconds, int coin, int di, boolean opened, boolean bigLeft) {
        String tid = call.string("tid");
        if (tid == null || tid.isEmpty()) return new Answer(400, "缺少页面标识", new JsonObject());
        User user = call.user;
        boolean unread = user.today(mini + ":" + tid) == 0;
        JsonObject box = new JsonObject();
        box.addProperty("toCreateReward", user.today(mini) < PAGES_PER_DAY);
        box.addProperty("createRewardNeedTime", seconds);
        box.addProperty("canCircle", unread);
        box.addProperty("canRead", unread || opened);
        box.addProperty("canAddBigReward", bigLeft);
        box.addProperty("rewardMiniCoin", MINI_COIN);
        box.addProperty("rewardCoin", coin);
        box.addProperty("rewardDi", di);
        box.addProperty("showHigh", highOpen(user));
        return Answer.ok(box);
    }

    /** The high (trial) reward is still to be had today (the HIGH_ACTIVITY claim pays once a day). */
    static boolean highOpen(User user) {
        return user.today("HIGH_ACTIVITY") == 0;
    }

    /** The news box opens: an article read and not yet rewarded, or a box's worth of reading time. */
    static boolean canOpenBox(User user) {
        return articlesToReward(user) > 0 || user.readSecondsPending >= BackendStandIn.NEWS_BOX_SECONDS;
    }

    private static int articlesToReward(User user) {
        return user.today("BAIDUNEWS_MINI") - user.today("BAIDU_NEWS:article");
    }

    /** BAIDU_NEWS rule. */
    static String boxRefusal(User user, Call call) {
        return canOpenBox(user) ? null : "阅读时长不足，请继续阅读";
    }

    /** BAIDU_NEWS paid: it uses up a read article, else a box's worth of reading time. */
    static void boxPaid(User user) {
        if (articlesToReward(user) > 0) {
            user.countToday("BAIDU_NEWS:article");
        } else {
            user.readSecondsPending -= BackendStandIn.NEWS_BOX_SECONDS;
        }
    }

    /** VEDIO_RED rule: a video watched to the end and not yet rewarded. */
    static String videoRefusal(User user, Call call) {
        return user.today("VEDIO_RED_MINI") > user.today("VEDIO_RED") ? null : "请先看完一个视频";
    }

    /**
     * The small reward's rule: once a day a page. As it is the claim's last check, the page is
     * marked read here, with the payment.
     */
    static String pageRead(User user, Call call) {
        String tid = call.string("tid");
        if (tid == null || tid.isEmpty()) return "缺少页面标识";
        String page = call.string("carrierType") + ":" + tid;
        if (user.today(page) > 0) return "该奖励已领取";
        user.countToday(page);
        return null;
    }
}
