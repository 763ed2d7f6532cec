// Part of the backend stand-in (see BackendStandIn): Tasks tab, sign-in, turntable.
package com.seltalia.gnews.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltalia.gnews.server.BackendStandIn.Answer;
import com.seltalia.gnews.server.BackendStandIn.User;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The sign-in page (signMsg) with its streak withdrawals (addCashoutReq/v4), the turntable
 * (turnWithGrome/getTurnMsg: the round's spins and the next round, the bottom rewards and the
 * 7-day progress; turn/addTurnToOtherMsg) and the task hall's download task with its APK. A
 * sign-in and a spin are paid as reward claims (RewardEndpoints' SIGN and CHALLENGE_TURN rows),
 * which ask here.
 */
final class TaskEndpoints {

    /** Streak withdrawals: unitId, days signed in a row, yuan. */
    private static final Object[][] SIGN_CASH = {{1, 7, 0.3}, {2, 30, 1.0}, {3, 365, 10.0}};
    /** Spins of a round, its seconds, spins a day for the 7-day progress, its days for the card. */
    private static final int ROUND_SPINS = 3;
    private static final int ROUND_SECONDS = 600;
    private static final int DAY_GOAL = 3;
    private static final int CARD_DAYS = 7;
    /** Turntable bottom items: toOtherKey, title, reward title, spins today needed, coins, coupons. */
    private static final Object[][] BOTTOMS = {
            {"TURN_2", "今日转2次", "领100金币", 2, 100, 0},
            {"TURN_3", "今日转3次", "领1张提现券", 3, 0, 1},
            {"1", "试玩赚金币", "", 0, 0, 0},
    };
    /** The hall's download task: its key, app, trial seconds, reward and buttons by status. */
    private static final String DRAINAGE_KEY = "drainage-1";
    private static final String DRAINAGE_PKG = "com.example.drainage";
    static final int DRAINAGE_SECONDS = 30;
    static final int DRAINAGE_COIN = 2000;
    private static final String[] DRAINAGE_BUTTONS = {"去下载", "领取奖励", "下载中", "去试玩"};

    /** A user's turntable round: when it began (ms) and the spins used in it. */
    private static final class Round {
        long start;
        int used;
    }

    private final BackendStandIn server;
    private final Map<User, Round> rounds = new HashMap<>();
    private final Map<User, Set<Integer>> withdrawn = new HashMap<>();

    TaskEndpoints(BackendStandIn server) {
        this.server = server;
        server.route("/api/signMsg", true, call -> Answer.ok(signMsg(call.user)));
        server.route("/api/addCashoutReq/v4", true, call -> signCash(call.user, call.string("unitId")));
        server.route("/api/turnWithGrome/getTurnMsg", true, call -> Answer.ok(turnMsg(call.user)));
        server.route("/api/turn/addTurnToOtherMsg", true, call -> bottomReward(call.user, call.string("toOtherKey")));
        server.rawRoute("/files/drainage.apk", (exchange, body) -> BackendStandIn.send(exchange, 200,
                "application/vnd.android.package-archive", ("PK stand-in " + DRAINAGE_PKG).getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- sign-in

    /** Days signed in a row up to today (a day missed ends the streak). */
    static int streak(User user) {
        return signedDaysAgo(user, 0) || signedDaysAgo(user, 1) ? user.signDays : 0;
    }

    private static boolean signedDaysAgo(User user, int days) {
        return user.daily.getOrDefault(LocalDate.now().minusDays(days) + ":SIGN", 0) > 0;
    }

    /** Today's day of the sign-in week: {type (0 coins, 1 coupons), count}. */
    private static int[] weekDay(User user) {
        int week = BackendStandIn.weekComplete(user);
        return BackendStandIn.SIGN_WEEK[signedDaysAgo(user, 0) ? week - 1 : week % 7];
    }

    /** The SIGN claim pays today's day of the week. */
    static int[] signReward(User user) {
        int[] day = weekDay(user);
        return day[0] == 0 ? new int[]{day[1], 0} : new int[]{0, day[1]};
    }

    /** A paid sign-in (already counted today) adds to the streak, or starts one. */
    static void signed(User user) {
        user.signDays = signedDaysAgo(user, 1) ? user.signDays + 1 : 1;
    }

    private JsonObject signMsg(User user) {
        boolean signed = signedDaysAgo(user, 0);
        int streak = streak(user);
        JsonObject msg = new JsonObject();
        msg.addProperty("buttonText", signed ? "今日已签到" : "立即签到");
        msg.addProperty("butttonStatus", !signed);
        msg.addProperty("weekComplete", BackendStandIn.weekComplete(user));
        msg.addProperty("complete", streak);
        msg.add("weekMsg", BackendStandIn.signWeek());
        JsonObject today = new JsonObject();
        today.addProperty("type", weekDay(user)[0]);
        today.addProperty("count", weekDay(user)[1]);
        msg.add("todayMsg", today);
        JsonArray list = new JsonArray();
        for (Object[] unit : SIGN_CASH) {
            int days = (Integer) unit[1];
            boolean taken = withdrawn.getOrDefault(user, new HashSet<>()).contains((Integer) unit[0]);
            JsonObject item = new JsonObject();
            item.addProperty("unitId", (Integer) unit[0]);
            item.addProperty("cash", (Double) unit[2]);
            item.addProperty("text", unit[2] + "元");
            item.addProperty("max", days);
            item.addProperty("complete", Math.min(streak, days));
            item.addProperty("status", !taken && streak >= days);
            item.addProperty("buttonTest", taken ? "已提现" : streak >= days ? "去提现" : "未达成");
            list.add(item);
        }
        msg.add("list", list);
        return msg;
    }

    /** A streak withdrawal: once per option, when the streak has its days. */
    private Answer signCash(User user, String unitId) {
        for (Object[] unit : SIGN_CASH) {
            if (!String.valueOf(unit[0]).equals(unitId)) continue;
            int days = (Integer) unit[1];
            Set<Integer> taken = withdrawn.computeIfAbsent(user, u -> new HashSet<>());
            if (taken.contains((Integer) unit[0])) return Answer.refused("该档位已提现");
            if (streak(user) < days) return Answer.refused("还需连续签到" + (days - streak(user)) + "天");
            taken.add((Integer) unit[0]);
            server.my.recordCashOut(user, (Double) unit[2]);
            return new Answer(200, "提现申请已提交，" + unit[2] + "元将到账微信", new JsonObject());
        }
        return Answer.refused("提现档位无效");
    }

    // ---------------------------------------------------------------- turntable

    /** The user's round; a new one begins when the last one is over. */
    private Round round(User user) {
        Round round = rounds.computeIfAbsent(user, u -> new Round());
        long now = System.currentTimeMillis();
        if (now >= round.start + ROUND_SECONDS * 1000L) {
            round.start = now;
            round.used = 0;
        }
        return round;
    }

    /** The key of the round's next spin (its CHALLENGE_TURN claim names it). */
    private String spinKey(User user) {
        Round round = round(user);
        return "turn-" + round.start + "-" + (round.used + 1);
    }

    /** Why the spin's claim is refused (null: it may be paid). */
    String spinRefusal(User user, String key) {
        if (round(user).used >= ROUND_SPINS) return "抽奖次数已用完";
        return spinKey(user).equals(key) ? null : "抽奖已失效，请重新抽奖";
    }

    void spun(User user) {
        round(user).used++;
    }

    /** Days in a row, up to today (or yesterday while today's goal is open), with the day's spins. */
    private static int goalDays(User user) {
        int days = 0;
        int start = user.today("TO_TURN") >= DAY_GOAL ? 0 : 1;
        while (user.daily.getOrDefault(LocalDate.now().minusDays(start + days) + ":TO_TURN", 0) >= DAY_GOAL) days++;
        return days;
    }

    private JsonObject turnMsg(User user) {
        Round round = round(user);
        int left = ROUND_SPINS - round.used;
        int spins = user.today("TO_TURN");
        JsonObject msg = new JsonObject();
        msg.addProperty("surplus", left);
        msg.addProperty("titleMsg", "每轮" + ROUND_SPINS + "次抽奖机会，每天抽满" + DAY_GOAL + "次，连续"
                + CARD_DAYS + "天可抽奖提现");
        msg.addProperty("nextTime", (round.start + ROUND_SECONDS * 1000L - System.currentTimeMillis()) / 1000);
        msg.addProperty("turntableKey", left > 0 ? spinKey(user) : "");
        JsonArray bottoms = new JsonArray();
        for (Object[] bottom : BOTTOMS) {
            JsonObject item = new JsonObject();
            item.addProperty("toOtherKey", (String) bottom[0]);
            item.addProperty("title", (String) bottom[1]);
            item.addProperty("icon", "");
            item.addProperty("rewardTitle", user.today("TURN_BOTTOM:" + bottom[0]) > 0 ? "已领取" : (String) bottom[2]);
            bottoms.add(item);
        }
        msg.add("bottoms", bottoms);
        JsonObject progress = new JsonObject();
        progress.addProperty("showBar", true);
        progress.addProperty("todayNeedVedio", DAY_GOAL);
        progress.addProperty("todayCompleteVedio", Math.min(spins, DAY_GOAL));
        progress.addProperty("todayIsComplete", spins >= DAY_GOAL);
        progress.addProperty("completeDay", goalDays(user));
        progress.addProperty("canToCard", goalDays(user) >= CARD_DAYS);
        msg.add("progressBar", progress);
        return msg;
    }

    /** A bottom item's reward: once a day, once today's spins reach its number. */
    private Answer bottomReward(User user, String key) {
        for (Object[] bottom : BOTTOMS) {
            if (!bottom[0].equals(key) || ((String) bottom[2]).isEmpty()) continue;
            if (user.today("TURN_BOTTOM:" + key) > 0) return Answer.refused("今日已领取");
            int missing = (Integer) bottom[3] - user.today("TO_TURN");
            if (missing > 0) return Answer.refused("再抽" + missing + "次即可领取");
            user.credit((Integer) bottom[4], (Integer) bottom[5], "转盘奖励");
            user.countToday("TURN_BOTTOM:" + key);
            return new Answer(200, "领取成功", null);
        }
        return Answer.refused("奖励不存在");
    }

    // ---------------------------------------------------------------- the hall's download task

    /** The download task's entry: its status from today's reports (RewardEndpoints' statuses). */
    JsonArray drainage(User user) {
        String reported = server.rewards.status(user, "FIRSTDOWNLOADS");
        boolean paid = user.daily.keySet().stream().anyMatch(name -> name.endsWith(":FIRSTDOWNLOADS"));
        // the install report sends the status it has: anything but 0, 1 and 2 says installed
        int status = paid ? 2 : reported == null || reported.equals("0") ? 0
                : reported.equals("1") || reported.equals("2") ? Integer.parseInt(reported) : 3;
        JsonObject item = new JsonObject();
        item.addProperty("status", status);
        item.addProperty("title", "下载体验");
        item.addProperty("context", "下载安装并试玩" + DRAINAGE_SECONDS + "秒");
        item.addProperty("buttonText", paid ? "已完成" : DRAINAGE_BUTTONS[status]);
        item.addProperty("coin", DRAINAGE_COIN);
        item.addProperty("coinText", "+" + DRAINAGE_COIN + "金币");
        item.addProperty("carrierType", "FIRSTDOWNLOADS");
        item.addProperty("key", DRAINAGE_KEY);
        item.addProperty("pkg", DRAINAGE_PKG);
        item.addProperty("downloadUrl", server.getBaseUrl() + "/files/drainage.apk");
        item.addProperty("seconds", DRAINAGE_SECONDS);
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }
}
