// Part of the backend stand-in (see BackendStandIn): Rewards and ads: reward claims, ad reports, installed apps.
package com.seltalia.gnews.server;

import com.google.gson.JsonObject;
import com.seltalia.gnews.server.BackendStandIn.Answer;
import com.seltalia.gnews.server.BackendStandIn.Call;
import com.seltalia.gnews.server.BackendStandIn.User;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The reward hub. A claim (reportAddCoinMsg) names a carrierType; its reward comes from the
 * carriers table and what the request says, within the carrier's claims a day. The award screen
 * then reads the balance, the amount just granted (once) and the high-reward offer
 * (getCoinMsgWithGroMore).
 */
final class RewardEndpoints {

    /** Why a carrier's claim is refused now (null: it may be paid). */
    interface Rule {
        String refusal(User user, Call call);
    }

    /** What else a paid claim changes. */
    interface Effect {
        void paid(User user);
    }

    /** The coins and coupons a claim pays now. */
    interface Amount {
        int[] of(User user);
    }

    /**
     * One carrier's reward: its coin record title, coins and coupons, paid at most perDay times a
     * day (counted under its type, or the task hall's name given by countAs). With amountFrom, the
     * coins are the number the request names in that field, at most coin; with amountBy, the
     * coins and coupons come from the user's state; when adds a refusal rule and then an effect of
     * the payment.
     */
    static final class Carrier {
        final String type;
        String counter;
        final String title;
        final int coin;
        final int di;
        final int perDay;
        String amountField;
        Amount amount;
        Rule rule = (user, call) -> null;
        Effect effect = user -> { };

        Carrier(String type, String title, int coin, int di, int perDay) {
            this.type = type;
            this.counter = type;
            this.title = title;
            this.coin = coin;
            this.di = di;
            this.perDay = perDay;
        }

        Carrier countAs(String name) {
            counter = name;
            return this;
        }

        Carrier amountFrom(String field) {
            amountField = field;
            return this;
        }

        Carrier amountBy(Amount amount) {
            this.amount = amount;
            return this;
        }

        Carrier when(Rule rule) {
            this.rule = rule;
            return this;
        }

        Carrier then(Effect effect) {
            this.effect = effect;
            return this;
        }
    }

    /** Seconds of app trial the high reward asks for. */
    private static final int HIGH_TRIAL_SECONDS = 30;
    /** The status the app sets (setStatusInOneDayByCarrierType) once the high-reward trial is done. */
    private static final String TRIAL_DONE = "1";
    /** Request members that name a one-time task key (a second claim with it is refused). */
    private static final String[] KEY_FIELDS = {"turntableKey", "key", "aid"};

    /** Read by the carriers' rules when a claim runs (the table is built before the constructor runs). */
    private BackendStandIn server;
    /** The per-carrier table: add a row to pay a new carrierType. */
    private final Carrier[] carriers = {
            bubble(1),
            bubble(2),
            new Carrier("HIGH_ACTIVITY", "试玩加倍奖励", 3000, 1, 1)
                    .when((user, call) -> trialDone(user) ? null : "请先下载安装并试玩" + HIGH_TRIAL_SECONDS + "秒"),
            // my tab's daily pages and scratch card: a drink or a walk pays once (MyEndpoints)
            new Carrier("HOMEWATER", "喝水打卡", MyEndpoints.WATER_COIN, 0, MyEndpoints.WATER_CUPS).amountFrom("waterCoin")
                    .when((user, call) -> user.today("HOMEWATER") < user.today("WATER_CUP") ? null : "请先喝水打卡"),
            new Carrier("WALK", "走路赚钱", MyEndpoints.WALK_COIN, 0, MyEndpoints.WALK_GOAL / MyEndpoints.WALK_STEPS)
                    .when((user, call) -> user.today("WALK") < user.today("WALK_CLICK") ? null : "请先领取步数"),
            new Carrier("WALK_BUBBLE", "走路气泡", MyEndpoints.WALK_BUBBLE_COIN, 0, MyEndpoints.WALK_BUBBLES),
            new Carrier("EATMEAL", "吃饭补贴", MyEndpoints.MEAL_COIN, 0, MyEndpoints.MEALS.length).when(MyEndpoints::mealRefusal)
                    .then(user -> user.countToday("EATMEAL:" + MyEndpoints.meal())),
            new Carrier("EATMEAL_SUBSIDY", "饭补红包", MyEndpoints.MEAL_VIDEO_COIN, 0, MyEndpoints.MEAL_VIDEOS)
                    .when((user, call) -> MyEndpoints.meal() < 0 ? "还未到吃饭时间" : null),
            new Carrier("CHALLENGE_CARD", "刮刮乐红包", 500, 0, 3),
            // CPD tasks: a task the partner saw finished pays once; each activated app's use-app task once a day
            new Carrier("CPD_SYD", "下载试玩奖励", CpdEndpoints.SYD_COIN, 0, CpdEndpoints.SYD_PER_DAY)
                    .when((user, call) -> server.cpd.finished.getOrDefault(user, new HashMap<>()).isEmpty() ? "请先完成试玩任务" : null)
                    .then(user -> { Map<String, String> done = server.cpd.finished.get(user); done.remove(done.keySet().iterator().next()); }),
            new Carrier("CPD_USEAPP", "每日试玩奖励", CpdEndpoints.USE_APP_COIN, 0, 3)
                    .when((user, call) -> server.cpd.usedToday(user, call.string("aid")) ? null : "请先完成试玩任务"),
            // news and video: the news box, the video page's box, a page's countdown reward
            new Carrier("BAIDU_NEWS", "阅读新闻红包", BackendStandIn.NEWS_BOX_COIN, BackendStandIn.NEWS_BOX_DI,
                    BackendStandIn.NEWS_BOXES_PER_DAY).when(NewsEndpoints::boxRefusal).then(NewsEndpoints::boxPaid),
            new Carrier("VEDIO_RED", "刷视频红包", NewsEndpoints.VIDEO_RED_COIN, NewsEndpoints.VIDEO_RED_DI, 1)
                    .when(NewsEndpoints::videoRefusal),
            new Carrier("BAIDUNEWS_MINI", "阅读文章奖励", NewsEndpoints.MINI_COIN, 0, NewsEndpoints.PAGES_PER_DAY)
                    .when(NewsEndpoints::pageRead),
            new Carrier("VEDIO_RED_MINI", "观看视频奖励", NewsEndpoints.MINI_COIN, 0, NewsEndpoints.PAGES_PER_DAY)
                    .when(NewsEndpoints::pageRead),
            // tasks tab, sign-in, turntable, voice red envelope
            new Carrier("SIGN", "签到红包", 0, 0, 1).amountBy(TaskEndpoints::signReward).then(TaskEndpoints::signed),
            new Carrier("CHALLENGE_TURN", "幸运转盘", 100, 0, 30).countAs("TO_TURN")
                    .when((user, call) -> server.tasks.spinRefusal(user, call.string("turntableKey")))
                    .then(user -> server.tasks.spun(user)),
            // the award screen claims a video again after the ad's own claim: that second claim
            // (no ad source) is refused without a message, so one video pays once
            new Carrier("CHALLENGE_VEDIO", "看视频赚金币", 200, 0, 5).countAs("VEDIO")
                    .when((user, call) -> call.string("adsource") == null ? "" : null),
            new Carrier("APP_VEDIO", "看视频领红包", 300, 0, 3),
            new Carrier("YWHZ_VOICE", "语音红包", 500, 1, 3).countAs("TO_VOICE"),
            new Carrier("FIRSTDOWNLOADS", "下载试玩奖励", TaskEndpoints.DRAINAGE_COIN, 0, 1)
                    .when((user, call) -> TRIAL_DONE.equals(status(user, "FIRSTDOWNLOADS")) ? null
                            : "请先下载安装并试玩" + TaskEndpoints.DRAINAGE_SECONDS + "秒"),
    };

    private final Map<String, Carrier> byType = new HashMap<>();
    /** The amount last granted to a user, until the award screen has read it. */
    private final Map<User, int[]> unshown = new HashMap<>();
    /** Task keys already paid, per user. */
    private final Map<User, Set<String>> paidKeys = new HashMap<>();
    /** Statuses set today, per user: "date:carrierType" -> status. */
    private final Map<User, Map<String, String>> statuses = new HashMap<>();
    /** Apps the user installed for tasks: package -> name. */
    final Map<User, Map<String, String>> installedApps = new HashMap<>();
    private long nextEcpmId = 1;

    RewardEndpoints(BackendStandIn server) {
        this.server = server;
        for (Carrier carrier : carriers) byType.put(carrier.type, carrier);
        server.route("/api/reportAddCoinMsg", true, this::claim);
        server.route("/api/getCoinMsgWithGroMore", true, this::coinMsg);
        server.route("/api/setStatusInOneDayByCarrierType", true, this::setStatus);
        server.route("/api/reporGromeEcpm", true, this::adShown);
        server.route("/api/reportAdIncome", true, call -> Answer.ok(null));
        server.route("/api/saveInstallAppRecord", true, this::installedApp);
        server.route("/stasticis/adCall/add", false, call -> call.string("event") == null
                ? Answer.refused("缺少事件") : Answer.ok(null));
        server.route("/api/reportAdPreloadStatus", false, call -> Answer.ok(null));
    }

    /** Home bubble n: refills BUBBLE_REFILL_SECONDS[n] after a claim. */
    private static Carrier bubble(int n) {
        return new Carrier("HOME_BUBBLE" + n, "气泡红包", 100 * n, 0, 20)
                .when((user, call) -> BackendStandIn.bubbleMillisLeft(user, n) <= 0 ? null : "气泡还在生成中，请稍后再来")
                .then(user -> user.bubbleClaimedAt.put(n, System.currentTimeMillis()));
    }

    /** Pays the reward of the request's carrierType, or says why not. */
    private Answer claim(Call call) {
        User user = call.user;
        Carrier carrier = byType.get(String.valueOf(call.string("carrierType")));
        if (carrier == null) return Answer.refused("活动未配置");
        Set<String> keys = paidKeys.computeIfAbsent(user, u -> new HashSet<>());
        String key = null;
        for (String field : KEY_FIELDS) {
            String value = call.string(field);
            if (value != null && !value.isEmpty()) key = carrier.type + ":" + value;
        }
        if (key != null && keys.contains(key)) return Answer.refused("该奖励已领取");
        if (user.today(carrier.counter) >= carrier.perDay) {
            return Answer.refused("今日次数已用完，请明天再来");
        }
        String refusal = carrier.rule.refusal(user, call);
        if (refusal != null) return Answer.refused(refusal);
        int coin = carrier.coin;
        int di = carrier.di;
        if (carrier.amount != null) {
            int[] amount = carrier.amount.of(user);
            coin = amount[0];
            di = amount[1];
        }
        if (carrier.amountField != null) {
            try {
                coin = Math.min(coin, Math.max(0, (int) Double.parseDouble(call.string(carrier.amountField))));
            } catch (RuntimeException e) {
                return Answer.refused("奖励金额无效");
            }
        }
        user.credit(coin, di, carrier.title);
        user.countToday(carrier.counter);
        if (key != null) keys.add(key);
        carrier.effect.paid(user);
        unshown.put(user, new int[]{coin, di});
        JsonObject granted = new JsonObject();
        granted.addProperty("coin", coin);
        granted.addProperty("di", di);
        return Answer.ok(granted);
    }

    /** CoinMsgBean: balance, the grant not yet shown, and the high reward while not paid today. */
    private Answer coinMsg(Call call) {
        User user = call.user;
        int[] grant = unshown.remove(user);
        Carrier high = byType.get("HIGH_ACTIVITY");
        JsonObject msg = new JsonObject();
        msg.addProperty("coin", user.coin);
        msg.addProperty("gromoreCoin", grant == null ? 0 : grant[0]);
        msg.addProperty("gromoreDi", grant == null ? 0 : grant[1]);
        msg.addProperty("riskinfoRate", user.shumeiId == null);
        msg.addProperty("seconds", HIGH_TRIAL_SECONDS);
        msg.addProperty("showHigh", NewsEndpoints.highOpen(user));
        msg.addProperty("highCoin", high.coin);
        msg.addProperty("highDi", high.di);
        return Answer.ok(msg);
    }

    /** Today's status of a carrier's task ("3" app installed, "1" trial done, "0" start over). */
    private Answer setStatus(Call call) {
        String carrierType = call.string("carrierType");
        String status = call.string("status");
        if (carrierType == null || status == null) return Answer.refused("参数缺失");
        statuses.computeIfAbsent(call.user, u -> new LinkedHashMap<>()).put(LocalDate.now() + ":" + carrierType, status);
        return Answer.ok(null);
    }

    /** Today's status of the user's carrierType task, or null. */
    String status(User user, String carrierType) {
        return statuses.getOrDefault(user, new HashMap<>()).get(LocalDate.now() + ":" + carrierType);
    }

    private boolean trialDone(User user) {
        String today = LocalDate.now() + ":";
        for (Map.Entry<String, String> status : statuses.getOrDefault(user, new HashMap<>()).entrySet()) {
            if (status.getKey().startsWith(today) && TRIAL_DONE.equals(status.getValue())) return true;
        }
        return false;
    }

    /** An ad started showing: a rewarded one (isAddCoin) counts as one of today's videos. */
    private Answer adShown(Call call) {
        if (call.string("adType") == null) return Answer.refused("缺少广告类型");
        if ("true".equals(call.string("isAddCoin"))) call.user.countToday("GROMORE_VEDIO");
        JsonObject ecpm = new JsonObject();
        ecpm.addProperty("ecpmId", String.valueOf(nextEcpmId++));
        return Answer.ok(ecpm);
    }

    private Answer installedApp(Call call) {
        String pkg = call.string("pkg");
        if (pkg == null || pkg.isEmpty()) return Answer.refused("缺少包名");
        installedApps.computeIfAbsent(call.user, u -> new LinkedHashMap<>()).put(pkg, call.string("name"));
        return Answer.ok(new JsonObject());
    }
}
