// Part of the backend stand-in (see BackendStandIn): My tab, daily pages, records and withdrawal.
package com.seltalia.gnews.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltalia.gnews.server.BackendStandIn.Answer;
import com.seltalia.gnews.server.BackendStandIn.Call;
import com.seltalia.gnews.server.BackendStandIn.Credit;
import com.seltalia.gnews.server.BackendStandIn.User;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * The daily pages (water, walk, meal subsidy), the coin, coupon and withdrawal records and the
 * withdrawal itself. A drink or a walk is recorded here (today's counters "WATER_CUP",
 * "WALK_CLICK"); its coins are paid by the claim that follows it (RewardEndpoints' HOMEWATER and
 * WALK rows, which pay at most one claim per drink or walk).
 */
final class MyEndpoints {

    /** Cups a day, seconds from one cup to the next, coins a cup. */
    static final int WATER_CUPS = 8;
    private static final int WATER_INTERVAL_SECONDS = 1800;
    static final int WATER_COIN = 300;
    /** Steps a walk claim adds, the day's goal, coins a claim; walk bubbles a day and their coins. */
    static final int WALK_STEPS = 2000;
    static final int WALK_GOAL = 6000;
    static final int WALK_COIN = 200;
    static final int WALK_BUBBLES = 3;
    static final int WALK_BUBBLE_COIN = 100;
    /** Meals: name, first hour, hour after the last; coins of a meal's claim; subsidy videos a day and their coins. */
    static final Object[][] MEALS = {{"早餐", 6, 9}, {"午餐", 11, 14}, {"晚餐", 17, 20}, {"夜宵", 21, 24}};
    static final int MEAL_COIN = 300;
    static final int MEAL_VIDEOS = 3;
    static final int MEAL_VIDEO_COIN = 200;
    /** Coins in one yuan; withdrawals a day in all. */
    private static final int COIN_RATE = 10000;
    private static final int CASHOUTS_PER_DAY = 3;
    /** Reading seconds the reading option needs. */
    private static final int CASHOUT_READ_SECONDS = 1800;
    /** The withdraw options, once a day each: unitId, yuan, coupons needed, carrierType (BAIDU_NEWS: reading), label. */
    private static final Object[][] CASHOUT_OPTIONS = {
            {"cash-0.3", 0.3, 0, "", "新人专享"},
            {"cash-0.5", 0.5, 0, "BAIDU_NEWS", "阅读提现"},
            {"cash-1", 1.0, 1, "", "每日可提"},
            {"cash-5", 5.0, 3, "", ""},
            {"cash-20", 20.0, 10, "", ""},
            {"cash-50", 50.0, 20, "", ""},
    };
    private static final String CASHOUT_RULES = "1. " + COIN_RATE + "金币=1元，提现券在任务中领取；\n"
            + "2. 每天最多提现" + CASHOUTS_PER_DAY + "次，每个金额每天1次；\n"
            + "3. 提现需绑定手机号，审核通过后到账微信。";
    /** Status of a withdrawal refused until the account binds a mobile number (AdPresenter.STATUS_NEED_MOBILE). */
    private static final int NEED_MOBILE = 203;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** A withdrawal asked for. */
    private static final class CashOut {
        final long time = System.currentTimeMillis();
        final double cash;

        CashOut(double cash) {
            this.cash = cash;
        }
    }

    /** When each user may drink the next cup (ms). */
    private final Map<User, Long> nextDrink = new HashMap<>();
    private final Map<User, List<CashOut>> cashOuts = new HashMap<>();

    MyEndpoints(BackendStandIn server) {
        server.route("/api/getWaterMsg", true, this::waterMsg);
        server.route("/api/clickForWater", true, this::drink);
        server.route("/api/getWalkMsg", true, this::walkMsg);
        server.route("/api/clickForWalk", true, this::walk);
        server.route("/api/getMealMsg", true, this::mealMsg);
        server.route("/api/getCoinRecords", true, call -> records(call.user, credit -> credit.coin));
        server.route("/api/getDiRecords", true, call -> records(call.user, credit -> credit.di));
        server.route("/api/getCashOutRecords", true, this::cashOutRecords);
        server.route("/api/getCashoutPageMsg/v6", true, this::cashoutPage);
        server.route("/api/addCashoutReq/v6", true, this::cashOut);
    }

    /** Seconds until the user's next cup (0: due now). */
    private int secondsToDrink(User user) {
        long left = nextDrink.getOrDefault(user, 0L) - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    /** WaterBean: today's cups of the day's cups, whether one is due now, and the seconds until the next. */
    private Answer waterMsg(Call call) {
        int cups = call.user.today("WATER_CUP");
        int seconds = cups < WATER_CUPS ? secondsToDrink(call.user) : 0;
        JsonObject water = new JsonObject();
        water.addProperty("canGetCoinMax", WATER_CUPS);
        water.addProperty("complete", cups);
        water.addProperty("status", cups < WATER_CUPS && seconds == 0);
        water.addProperty("nextClickTime", seconds);
        return Answer.ok(water);
    }

    /** Records a cup when one is due; its coins are claimed next (HOMEWATER). */
    private Answer drink(Call call) {
        if (call.user.today("WATER_CUP") >= WATER_CUPS) return Answer.refused("今日喝水已完成，明天再来吧");
        if (secondsToDrink(call.user) > 0) return Answer.refused("还没到喝水时间，请稍后再来");
        call.user.countToday("WATER_CUP");
        nextDrink.put(call.user, System.currentTimeMillis() + WATER_INTERVAL_SECONDS * 1000L);
        return coins(WATER_COIN);
    }

    /** WalkBean: today's steps of the goal, the claim button and the walk bubbles left. */
    private Answer walkMsg(Call call) {
        int walks = call.user.today("WALK_CLICK");
        boolean canWalk = walks * WALK_STEPS < WALK_GOAL;
        JsonObject walk = new JsonObject();
        walk.addProperty("walk", walks * WALK_STEPS);
        walk.addProperty("maxWalk", WALK_GOAL);
        walk.addProperty("isWalk", canWalk);
        walk.addProperty("walkText", canWalk ? "领取" + WALK_STEPS + "步奖励" : "今日步数已达标");
        walk.addProperty("bubbleCount", Math.max(0, WALK_BUBBLES - call.user.today("WALK_BUBBLE")));
        walk.addProperty("bubbleCoin", WALK_BUBBLE_COIN);
        return Answer.ok(walk);
    }

    /** Adds a claim's steps while the goal is not reached; its coins are claimed next (WALK). */
    private Answer walk(Call call) {
        if (call.user.today("WALK_CLICK") * WALK_STEPS >= WALK_GOAL) return Answer.refused("今日步数已达标，明天再来吧");
        call.user.countToday("WALK_CLICK");
        return coins(WALK_COIN);
    }

    /** The meal now (index into MEALS), or -1 between meals. */
    static int meal() {
        int hour = LocalTime.now().getHour();
        for (int i = 0; i < MEALS.length; i++) {
            if (hour >= (Integer) MEALS[i][1] && hour < (Integer) MEALS[i][2]) return i;
        }
        return -1;
    }

    /** Why the meal's claim (EATMEAL) is refused now, or null. */
    static String mealRefusal(User user, Call call) {
        if (meal() < 0) return "还未到吃饭时间";
        return user.today("EATMEAL:" + meal()) > 0 ? "本餐补贴已领取" : null;
    }

    /** MealBean: the meal's claim button and the subsidy videos left (playable at meal times). */
    private Answer mealMsg(Call call) {
        int meal = meal();
        boolean claimable = mealRefusal(call.user, call) == null;
        JsonObject msg = new JsonObject();
        msg.addProperty("canClickButton", claimable);
        msg.addProperty("buttonCoin", MEAL_COIN);
        msg.addProperty("buttonMsg", meal < 0 ? "还未到吃饭时间"
                : MEALS[meal][0] + (claimable ? "补贴 +" + MEAL_COIN + "金币" : "补贴已领取"));
        msg.addProperty("canClickVedio", meal >= 0);
        msg.addProperty("vedioCoin", MEAL_VIDEO_COIN);
        msg.addProperty("vedioCount", Math.max(0, MEAL_VIDEOS - call.user.today("EATMEAL_SUBSIDY")));
        return Answer.ok(msg);
    }

    /** GoldRecordBean: the user's changes of coins (or coupons), newest first. */
    private static Answer records(User user, ToIntFunction<Credit> amount) {
        JsonArray list = new JsonArray();
        for (int i = user.credits.size() - 1; i >= 0; i--) {
            Credit credit = user.credits.get(i);
            if (amount.applyAsInt(credit) == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("title", credit.title);
            row.addProperty("num", amount.applyAsInt(credit));
            row.addProperty("time", time(credit.time));
            list.add(row);
        }
        return list(list);
    }

    /** DrawcashRecordBean: the user's withdrawals, newest first. */
    private Answer cashOutRecords(Call call) {
        JsonArray list = new JsonArray();
        List<CashOut> asked = cashOuts.getOrDefault(call.user, new ArrayList<>());
        for (int i = asked.size() - 1; i >= 0; i--) {
            CashOut cashOut = asked.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("cash", cashOut.cash);
            row.addProperty("statusText", "审核中");
            row.addProperty("time", time(cashOut.time));
            list.add(row);
        }
        return list(list);
    }

    /** WithdrawBean: balances, withdrawals left today, the rules and the options with what each still needs. */
    private Answer cashoutPage(Call call) {
        User user = call.user;
        JsonArray options = new JsonArray();
        for (Object[] option : CASHOUT_OPTIONS) {
            double cash = (Double) option[1];
            JsonObject item = new JsonObject();
            item.addProperty("unitId", (String) option[0]);
            item.addProperty("cash", cash);
            item.addProperty("coin", (int) Math.round(cash * COIN_RATE));
            item.addProperty("di", (Integer) option[2]);
            item.addProperty("carrierType", (String) option[3]);
            item.addProperty("topText", (String) option[4]);
            item.addProperty("frequency", 1 - user.today("CASHOUT:" + option[0]));
            item.addProperty("status", true);
            if ("BAIDU_NEWS".equals(option[3])) {
                item.addProperty("max", CASHOUT_READ_SECONDS);
                item.addProperty("complete", Math.min(user.readSeconds, CASHOUT_READ_SECONDS));
            }
            options.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("coinRate", COIN_RATE);
        page.addProperty("cash", user.cash());
        page.addProperty("coin", user.coin);
        page.addProperty("di", user.diamonds);
        page.addProperty("addCoin", 0);
        page.addProperty("surplus", Math.max(0, CASHOUTS_PER_DAY - user.today("CASHOUT")));
        page.add("list", options);
        page.addProperty("ruleText", CASHOUT_RULES);
        return Answer.ok(page);
    }

    /** A withdrawal of the option unitId: checked against what the option needs, then deducted and recorded. */
    private Answer cashOut(Call call) {
        User user = call.user;
        Object[] option = null;
        for (Object[] known : CASHOUT_OPTIONS) {
            if (known[0].equals(call.string("unitId"))) option = known;
        }
        if (option == null) return Answer.refused("提现金额无效");
        if (user.today("CASHOUT") >= CASHOUTS_PER_DAY) return Answer.refused("今日提现次数已用完，请明天再来");
        if (user.today("CASHOUT:" + option[0]) > 0) return Answer.refused("该金额今日已提现，请明天再来");
        double cash = (Double) option[1];
        int coin = (int) Math.round(cash * COIN_RATE);
        int di = (Integer) option[2];
        if ("BAIDU_NEWS".equals(option[3]) && user.readSeconds < CASHOUT_READ_SECONDS) {
            return Answer.refused("阅读时长不足，请先阅读资讯");
        }
        if (user.coin < coin) return Answer.refused("金币不足");
        if (user.diamonds < di) return Answer.refused("提现券不足");
        if (user.mobile.isEmpty()) return new Answer(NEED_MOBILE, "请先绑定手机号", new JsonObject());
        user.credit(-coin, -di, "提现" + cash + "元");
        user.countToday("CASHOUT");
        user.countToday("CASHOUT:" + option[0]);
        recordCashOut(user, cash);
        return new Answer(200, "提现申请已提交", new JsonObject());
    }

    /** A withdrawal the user asked for (here or as a sign-in streak's), for the withdrawal records. */
    void recordCashOut(User user, double cash) {
        cashOuts.computeIfAbsent(user, u -> new ArrayList<>()).add(new CashOut(cash));
    }

    private static Answer coins(int coin) {
        JsonObject granted = new JsonObject();
        granted.addProperty("coin", coin);
        return Answer.ok(granted);
    }

    private static Answer list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Answer.ok(data);
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }
}
