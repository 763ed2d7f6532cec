// Part of the backend stand-in (see BackendStandIn): The in-app task SDK's server (sdk/*, plain JSON).
package com.seltalia.gnews.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The obrevel SDK's server: the daily cash page of each SDK user (the user_id the SDK sends). A
 * user's cash balance starts with the initial packet and grows by red packets; finished CPL tasks
 * (screenshots submitted) pay into the change, which the user moves into the cash; from the
 * withdraw line on, one withdraw lottery ends the event. Forms in, {"code", "msg", "data"} out
 * (code 0 = done).
 */
final class SdkEndpoints {

    /** Cents. The initial packet, the withdraw line (also what a lottery draw takes). */
    private static final int INITIAL_CENTS = 880;
    private static final int WITHDRAW_CENTS = 1000;
    /** Red packets by claim type "2" limited, "3" rain, "4" lucky: reward in cents, title. */
    private static final int[] PACKET_CENTS = {5, 20, 30};
    private static final String[] PACKET_TITLES = {"限时红包", "红包雨", "拼手气红包"};
    /** Limited packets a day; the first opens at once, each next one this long after the last claim. */
    private static final int LIMITED_PER_DAY = 3;
    private static final int LIMITED_SECONDS = 5;
    /** The withdraw lottery's eight cells, clockwise. */
    private static final String[] PRIZES = {"10元", "12元", "15元", "18元", "20元", "50元", "88元", "188元"};
    /**
     * CPL tasks: id, title, subtitle, tag, reward cents, sub-task id, and whether the upload asks for
     * the game account, game id, order number, mobile.
     */
    private static final Object[][] CPL_TASKS = {
            {"cpl-1", "开心消消乐", "玩到第20关，上传两张截图", "高额", 60, 101, false, false, false, false},
            {"cpl-2", "传奇手游", "角色升到30级，上传两张截图", "", 120, 102, true, true, false, true},
    };
    /** Question tasks: id, title, subtitle, reward text, HTML content. */
    private static final String[][] QUESTION_TASKS = {
            {"qa-1", "答题赚零钱", "回答3道常识题", "0.20元", "<p>1. 一年有几个季节？</p><p>2. 水的沸点是多少度？</p><p>3. 中国的首都是哪里？</p>"},
    };

    /** One SDK user's page. */
    private static final class Account {
        int balance;
        int change;
        /** The prize drawn; the event is over once it is set. */
        String prize;
        /** Popup packets offered: id -> claim type. */
        final Map<String, String> packets = new HashMap<>();
        /** Popups offered ("initial", "<day>:4", "<day>:3") and packets claimed. */
        final Set<String> offered = new HashSet<>();
        final Set<String> claimed = new HashSet<>();
        /** Limited packets claimed per day, and when the last one was. */
        final Map<String, Integer> limitedClaimed = new HashMap<>();
        long limitedClaimedAt;
        /** Submitted screenshot tasks: task id -> text fields and file parts. */
        final Map<String, Map<String, String>> submissions = new LinkedHashMap<>();
        /** Every credit, newest first (the history tab). */
        final List<JsonObject> history = new ArrayList<>();

        void credit(int cents, String title, boolean toChange) {
            if (toChange) change += cents; else balance += cents;
            JsonObject row = new JsonObject();
            row.addProperty("id", "h" + history.size());
            row.addProperty("type", "history");
            row.addProperty("icon", "");
            row.addProperty("title", title);
            row.addProperty("subtitle", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            row.addProperty("tag", toChange ? "零钱" : "");
            row.addProperty("reward", "+" + yuan(cents) + "元");
            history.add(0, row);
        }
    }

    private final BackendStandIn server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Random random = new Random();
    private byte[] picture;

    SdkEndpoints(BackendStandIn server) {
        this.server = server;
        server.rawRoute("/sdk/everyday188/home", (exchange, body) -> answer(exchange, body, this::home));
        server.rawRoute("/sdk/everyday188/receive", (exchange, body) -> answer(exchange, body, this::receive));
        server.rawRoute("/sdk/everyday188/transfer", (exchange, body) -> answer(exchange, body, this::transfer));
        server.rawRoute("/sdk/everyday188/lottery", (exchange, body) -> answer(exchange, body, this::lottery));
        server.rawRoute("/sdk/cpl/detail", (exchange, body) -> answer(exchange, body, this::cplDetail));
        server.rawRoute("/sdk/question/detail", (exchange, body) -> answer(exchange, body, this::questionDetail));
        server.rawRoute("/sdk/screenshot/submit", (exchange, body) -> answer(exchange, body, this::submit));
        server.rawRoute("/sdk/everyday188/rule", this::rulePage);
        server.rawRoute("/sdk/img/", this::image);
    }

    /** A request: its form (or multipart text fields), file parts, account and the server's address. */
    private static final class Request {
        final Map<String, String> form = new HashMap<>();
        final Map<String, String> files = new HashMap<>();
        Account account;
        String base;

        String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    /** Thrown by an endpoint to refuse: code 1 with msg. */
    private static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private interface Handler {
        JsonElement handle(Request request);
    }

    private void answer(HttpExchange exchange, JsonElement body, Handler handler) throws IOException {
        Request request = new Request();
        request.base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String text = body.isJsonPrimitive() ? body.getAsString() : body.isJsonNull() ? "" : body.toString();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(text, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) request.form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        JsonObject json = new JsonObject();
        synchronized (server.lock) {
            try {
                String userId = request.get("user_id");
                if (userId.isEmpty()) throw new Refusal("用户信息缺失，请重新进入");
                request.account = accounts.computeIfAbsent(userId, id -> new Account());
                JsonElement data = handler.handle(request);
                json.addProperty("code", 0);
                json.addProperty("msg", "");
                json.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (Refusal refusal) {
                json.addProperty("code", 1);
                json.addProperty("msg", refusal.getMessage());
                json.add("data", JsonNull.INSTANCE);
            }
        }
        server.sendJson(exchange, json);
    }

    /** The page: balance, tips, the limited packet, one popup not offered before, tasks, history, lottery. */
    private JsonElement home(Request request) {
        Account account = request.account;
        String day = LocalDate.now().toString();
        JsonObject popup = null;
        if (account.prize == null) {
            if (account.offered.add("initial")) {
                account.credit(INITIAL_CENTS, "天降现金大红包", false);
                popup = packet("initial", "1", "天降现金大红包", 0);
            } else {
                for (String type : new String[]{"4", "3"}) {
                    if (popup == null && account.offered.add(day + ":" + type)) {
                        String id = type + "-" + day;
                        account.packets.put(id, type);
                        popup = packet(id, type, PACKET_TITLES[Integer.parseInt(type) - 2], 0);
                    }
                }
            }
        }
        JsonObject home = new JsonObject();
        home.addProperty("balance", account.balance / 100f);
        home.addProperty("tips", tips(account));
        int limited = account.limitedClaimed.getOrDefault(day, 0);
        if (account.prize == null && limited < LIMITED_PER_DAY) {
            home.add("limitedRedPackage", packet(limitedId(day, limited), "2", "到点即可开启",
                    limited == 0 ? 0 : secondsLeft(account.limitedClaimedAt)));
        } else {
            home.add("limitedRedPackage", JsonNull.INSTANCE);
        }
        home.add("popup", popup == null ? JsonNull.INSTANCE : popup);
        home.addProperty("over", account.prize != null);
        // The task tab: open CPL tasks, then the question tasks (also sent on their own).
        JsonArray tasks = new JsonArray();
        for (Object[] task : CPL_TASKS) {
            if (!account.submissions.containsKey((String) task[0])) {
                tasks.add(row((String) task[0], "cpl", request.base, (String) task[1], (String) task[2], (String) task[3]));
            }
        }
        JsonArray questions = new JsonArray();
        for (String[] task : QUESTION_TASKS) {
            questions.add(row(task[0], "question", request.base, task[1], task[2], ""));
        }
        tasks.addAll(questions);
        home.add("cplList", tasks);
        home.add("answerTaskList", questions);
        JsonArray history = new JsonArray();
        account.history.forEach(history::add);
        home.add("historyList", history);
        home.addProperty("balanceChannelUnit", yuan(account.balance) + "元");
        JsonObject lottery = new JsonObject();
        lottery.addProperty("task_id", "lottery-" + request.get("user_id"));
        JsonArray prizes = new JsonArray();
        for (int i = 0; i < PRIZES.length; i++) {
            JsonObject prize = new JsonObject();
            prize.addProperty("id", "p" + i);
            prize.addProperty("title", PRIZES[i]);
            prizes.add(prize);
        }
        lottery.add("prizes", prizes);
        home.add("lotteryData", lottery);
        home.addProperty("channelUnit", "提现到微信");
        JsonObject config = new JsonObject();
        config.addProperty("url_rule", request.base + "/sdk/everyday188/rule");
        home.add("config", config);
        return home;
    }

    private static String tips(Account account) {
        if (account.prize != null) return "已抽中" + account.prize + "并提现到微信，活动已结束";
        if (account.change > 0) return "零钱" + yuan(account.change) + "元，可转入现金";
        if (account.balance >= WITHDRAW_CENTS) return "已满10元，可以抽奖提现了";
        return "再领" + yuan(WITHDRAW_CENTS - account.balance) + "元即可抽奖提现";
    }

    /** Claims packet id of type ("2" limited, "3" rain, "4" lucky) once; answers the reward popup. */
    private JsonElement receive(Request request) {
        Account account = request.account;
        String id = request.get("id");
        String type = request.get("type");
        String day = LocalDate.now().toString();
        if (account.prize != null) throw new Refusal("活动已结束");
        if (account.claimed.contains(id)) throw new Refusal("红包已领取");
        if ("2".equals(type)) {
            int limited = account.limitedClaimed.getOrDefault(day, 0);
            if (limited >= LIMITED_PER_DAY || !id.equals(limitedId(day, limited))) throw new Refusal("红包不存在");
            if (limited > 0 && secondsLeft(account.limitedClaimedAt) > 0) throw new Refusal("红包还未到开启时间");
            account.limitedClaimed.put(day, limited + 1);
            account.limitedClaimedAt = System.currentTimeMillis();
        } else if (!type.equals(account.packets.get(id))) {
            throw new Refusal("红包不存在");
        }
        account.claimed.add(id);
        int kind = Integer.parseInt(type) - 2;
        int cents = PACKET_CENTS[kind];
        account.credit(cents, PACKET_TITLES[kind], false);
        JsonObject reward = packet(id, "5", PACKET_TITLES[kind], 0);
        reward.addProperty("reward", yuan(cents));
        reward.addProperty("balance", account.balance / 100f);
        return reward;
    }

    /** Moves all the change into the cash. */
    private JsonElement transfer(Request request) {
        Account account = request.account;
        if (account.prize != null) throw new Refusal("活动已结束");
        if (account.change <= 0) throw new Refusal("暂无零钱可转入，完成任务可得零钱");
        account.balance += account.change;
        account.change = 0;
        JsonObject data = new JsonObject();
        data.addProperty("balance", account.balance / 100f);
        return data;
    }

    /** One draw from the withdraw line on: takes the line off the cash, withdraws a prize, ends the event. */
    private JsonElement lottery(Request request) {
        Account account = request.account;
        if (account.prize != null) throw new Refusal("抽奖机会已用完");
        if (!request.get("task_id").equals("lottery-" + request.get("user_id"))) throw new Refusal("抽奖不存在");
        if (account.balance < WITHDRAW_CENTS) throw new Refusal("余额满10元才能抽奖提现");
        int cell = random.nextInt(PRIZES.length);
        account.balance -= WITHDRAW_CENTS;
        account.prize = PRIZES[cell];
        JsonObject result = new JsonObject();
        result.addProperty("id", "p" + cell);
        result.addProperty("reward", PRIZES[cell]);
        return result;
    }

    /** A CPL task and, until it is submitted, its screenshot step. */
    private JsonElement cplDetail(Request request) {
        Object[] task = cplTask(request.get("id"));
        String id = (String) task[0];
        JsonObject detail = new JsonObject();
        detail.addProperty("icon", request.base + "/sdk/img/" + id + ".png");
        detail.addProperty("title", (String) task[1]);
        detail.addProperty("subtitle", (String) task[2]);
        detail.addProperty("reward", "+" + yuan((Integer) task[4]) + "元零钱");
        boolean done = request.account.submissions.containsKey(id);
        detail.addProperty("introduce", "<p>1. 下载并安装游戏</p><p>2. " + task[2] + "</p><p>3. "
                + (done ? "截图已提交，奖励已发放到零钱" : "按示例上传截图，提交后奖励发放到零钱") + "</p>");
        if (done) {
            detail.add("screenshot", JsonNull.INSTANCE);
            return detail;
        }
        JsonObject step = new JsonObject();
        step.addProperty("task_id", id);
        step.addProperty("sub_task_main_id", (Integer) task[5]);
        step.addProperty("request_number", 2);
        step.addProperty("need_game_account", (Boolean) task[6]);
        step.addProperty("need_game_id", (Boolean) task[7]);
        step.addProperty("need_game_order_number", (Boolean) task[8]);
        step.addProperty("need_mobile", (Boolean) task[9]);
        step.addProperty("success_main_title", "提交成功");
        step.addProperty("success_sub_title", yuan((Integer) task[4]) + "元已发放到零钱");
        JsonArray samples = new JsonArray();
        samples.add(sample(id + "-guide", true, "<b>按下面的示例截图</b>", "", request.base));
        samples.add(sample(id + "-s1", false, "1. 游戏首页，露出账号", (String) task[1], request.base));
        samples.add(sample(id + "-s2", false, "2. 关卡或等级页", "", request.base));
        step.add("samples", samples);
        detail.add("screenshot", step);
        return detail;
    }

    private JsonElement questionDetail(Request request) {
        for (String[] task : QUESTION_TASKS) {
            if (task[0].equals(request.get("id"))) {
                JsonObject detail = new JsonObject();
                detail.addProperty("title", task[1]);
                detail.addProperty("reward", task[3]);
                detail.addProperty("content", task[4]);
                return detail;
            }
        }
        throw new Refusal("任务不存在");
    }

    /**
     * Keeps a CPL task's screenshots (one file part per slot) and the fields the task asks for,
     * then pays its reward into the change.
     */
    private JsonElement submit(Request request) {
        Object[] task = cplTask(request.get("task_id"));
        String id = (String) task[0];
        if (request.account.submissions.containsKey(id)) throw new Refusal("截图已提交，请勿重复提交");
        if (!request.get("sub_task_main_id").equals(String.valueOf(task[5]))) throw new Refusal("子任务不存在");
        if (!request.files.containsKey(id + "-s1") || !request.files.containsKey(id + "-s2")) {
            throw new Refusal("请上传全部截图");
        }
        String[] fields = {"game_account", "game_id", "order_number", "mobile"};
        for (int i = 0; i < fields.length; i++) {
            if ((Boolean) task[6 + i] && request.get(fields[i]).trim().isEmpty()) throw new Refusal("请填写完整信息");
        }
        Map<String, String> kept = new LinkedHashMap<>(request.form);
        kept.putAll(request.files);
        request.account.submissions.put(id, kept);
        request.account.credit((Integer) task[4], (String) task[1], true);
        return null;
    }

    /** The rules page of the daily cash page, from the settings above. */
    private void rulePage(HttpExchange exchange, JsonElement body) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>活动规则</title></head><body>"
                + "<p>1. 首次进入领取" + yuan(INITIAL_CENTS) + "元现金红包。</p>"
                + "<p>2. 每天" + LIMITED_PER_DAY + "个限时红包（每个" + yuan(PACKET_CENTS[0]) + "元）、一次拼手气红包（"
                + yuan(PACKET_CENTS[2]) + "元）和一场红包雨（" + yuan(PACKET_CENTS[1]) + "元）。</p>"
                + "<p>3. 完成任务的奖励进入零钱，零钱可转入现金。</p>"
                + "<p>4. 现金满" + yuan(WITHDRAW_CENTS) + "元可抽奖提现一次，最高" + PRIZES[PRIZES.length - 1]
                + "，提现后活动结束。</p></body></html>";
        BackendStandIn.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Task icons and sample screenshots: one plain orange picture. */
    private void image(HttpExchange exchange, JsonElement body) throws IOException {
        synchronized (server.lock) {
            if (picture == null) {
                BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 90; x++) {
                    for (int y = 0; y < 160; y++) image.setRGB(x, y, 0xFFC24D);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                picture = out.toByteArray();
            }
        }
        BackendStandIn.send(exchange, 200, "image/png", picture);
    }

    // ---------------------------------------------------------------- helpers

    private static Object[] cplTask(String id) {
        for (Object[] task : CPL_TASKS) {
            if (task[0].equals(id)) return task;
        }
        throw new Refusal("任务不存在");
    }

    private static JsonObject packet(String id, String type, String title, int countdown) {
        JsonObject packet = new JsonObject();
        packet.addProperty("id", id);
        packet.addProperty("type", type);
        packet.addProperty("title", title);
        packet.addProperty("countdown", countdown);
        return packet;
    }

    private static JsonObject row(String id, String type, String base, String title, String subtitle, String tag) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("type", type);
        row.addProperty("icon", base + "/sdk/img/" + id + ".png");
        row.addProperty("title", title);
        row.addProperty("subtitle", subtitle);
        row.addProperty("tag", tag);
        row.addProperty("reward", "");
        return row;
    }

    private static JsonObject sample(String id, boolean guide, String introduce, String copy, String base) {
        JsonObject sample = new JsonObject();
        sample.addProperty("id", id);
        sample.addProperty("guide", guide);
        sample.addProperty("upload_introduce", introduce);
        sample.addProperty("copyContent", copy);
        sample.addProperty("sample", base + "/sdk/img/" + id + ".png");
        sample.addProperty("uploaded", "");
        return sample;
    }

    private static String limitedId(String day, int claimedToday) {
        return "2-" + day + "-" + (claimedToday + 1);
    }

    /** Whole seconds until the next limited packet opens, after the last claim at claimedAt. */
    private static int secondsLeft(long claimedAt) {
        long left = claimedAt + LIMITED_SECONDS * 1000L - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    private static String yuan(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text parts into the form, file parts as "file name (size)" under their part name. */
    private static void multipart(String text, String boundary, Request request) {
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int fileAt = part.indexOf("filename=\"");
            if (fileAt >= 0 && fileAt < split) {
                String file = part.substring(fileAt + 10, part.indexOf('"', fileAt + 10));
                request.files.put(name, file + " (" + content.length() + ")");
            } else {
                request.form.put(name, content);
            }
        }
    }
}
