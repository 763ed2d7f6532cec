// Stand-in for the app backend (ApiService) on loopback, for tests and AppHost: it speaks the app's
// protocol (SignatureInterceptor's signed, AES-encrypted envelope) and keeps its state in memory.
package com.seltalia.gnews.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltalia.gnews.utils.CryptoUtils.AesCrypto;
import com.seltalia.gnews.utils.CryptoUtils.Base64Util;
import com.seltalia.gnews.utils.CryptoUtils.MD5Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app backend on a loopback port. Start it with {@link #start(int)} (0 = a free port), point the
 * app at {@link #getBaseUrl()} through the {@code gnews.server} system property, read what it got
 * with {@link #requests()} / {@link #lastRequest(String)}, and {@link #stop()} it.
 *
 * <p>Every request must carry SignatureInterceptor's envelope {@code {channel, sign, check, data}}:
 * the headers {@code token}, {@code channel}, {@code new-session} (md5 of the time) and
 * {@code last-session} (Base64 of the time); {@code channel} = "android_" + the channel header;
 * {@code sign} = md5(token:channel:time); {@code check} = md5(token:channel:time:plain body); and
 * {@code data} = the body AES-encrypted with the app's key. A bad envelope is answered with status
 * 400. Answers are {@code {status, message, data}} with {@code data} AES-encrypted the same way.
 * Endpoints that need a user answer status 401 to a missing or unknown token.
 */
public final class BackendStandIn {

    /** What the server got: the decrypted body and the headers it checked. */
    public static final class Recorded {
        public final String path;
        public final String token;
        /** The channel header (without the envelope's "android_" prefix). */
        public final String channel;
        /** The envelope's channel. */
        public final String envelopeChannel;
        /** The decrypted request body (JsonNull when the request had none). */
        public final JsonElement body;
        /** The status answered in the envelope (or the HTTP status when there was no envelope). */
        public final int status;

        Recorded(String path, String token, String channel, String envelopeChannel, JsonElement body,
                 int status) {
            this.path = path;
            this.token = token;
            this.channel = channel;
            this.envelopeChannel = envelopeChannel;
            this.body = body;
            this.status = status;
        }

        /** A string member of the decrypted body, or null. */
        public String bodyString(String name) {
            if (body == null || !body.isJsonObject()) return null;
            JsonElement value = body.getAsJsonObject().get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        @Override
        public String toString() {
            return path + " token=" + token + " body=" + body + " -> " + status;
        }
    }

    /** One account. */
    public static final class User {
        public final String userId;
        public final String device;
        public final String inviteCode;
        public String shumeiId;
        public String mobile = "";
        public String wxOpenid = "";
        public String wxNickname = "";
        public String avatarUrl = "";
        public int coin;
        public int diamonds;
        /** Days signed in a row (the sign-in week strip counts them from the week's start). */
        public int signDays;
        /** The last saveTerminalInfo record of this user's device. */
        public JsonObject terminal;
        /** Reading seconds reported by the news tab (addHomeNewsTime), in total. */
        public int readSeconds;
        /** Reported reading seconds not yet turned into a news red box. */
        public int readSecondsPending;
        /** Per-day counters, keyed "yyyy-MM-dd:name" (news boxes opened, videos watched...). */
        public final Map<String, Integer> daily = new HashMap<>();
        /** Home bubble (1, 2) -> when its reward was last claimed (ms); a bubble refills after a while. */
        public final Map<Integer, Long> bubbleClaimedAt = new HashMap<>();
        /** Every change of coins or coupons, oldest first (the coin and coupon records). */
        public final List<Credit> credits = new ArrayList<>();

        /** A real account: a mobile number or a WeChat openid is bound (UserManager.isLogin()). */
        public boolean bound() {
            return !mobile.isEmpty() || !wxOpenid.isEmpty();
        }

        public int today(String name) {
            Integer value = daily.get(LocalDate.now() + ":" + name);
            return value == null ? 0 : value;
        }

        public void countToday(String name) {
            daily.merge(LocalDate.now() + ":" + name, 1, Integer::sum);
        }

        User(String userId, String device, String inviteCode) {
            this.userId = userId;
            this.device = device;
            this.inviteCode = inviteCode;
        }

        /** Cash in yuan: 10000 coins are one yuan. */
        public double cash() {
            return coin / 10000.0;
        }

        /** Adds (or, negative, takes) coins and coupons and records why. */
        public void credit(int coins, int coupons, String title) {
            coin += coins;
            diamonds += coupons;
            credits.add(new Credit(System.currentTimeMillis(), title, coins, coupons));
        }
    }

    /** One change of a user's coins and coupons. */
    public static final class Credit {
        public final long time;
        public final String title;
        public final int coin;
        public final int di;

        Credit(long time, String title, int coin, int di) {
            this.time = time;
            this.title = title;
            this.coin = coin;
            this.di = di;
        }
    }

    /** A checked request: its decrypted body and its user (null where none is needed). */
    static final class Call {
        final JsonElement body;
        final User user;

        Call(JsonElement body, User user) {
            this.body = body;
            this.user = user;
        }

        String string(String name) {
            if (body == null || !body.isJsonObject()) return null;
            JsonElement value = body.getAsJsonObject().get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** An answer: envelope status, message and the plain data (encrypted when sent). */
    static final class Answer {
        final int status;
        final String message;
        final JsonElement data;

        Answer(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        static Answer ok(JsonElement data) {
            return new Answer(200, "success", data);
        }

        /** A refusal the app shows; its data is {} (the app reads some answers as a JsonObject). */
        static Answer refused(String message) {
            return new Answer(400, message, new JsonObject());
        }
    }

    interface Endpoint {
        Answer handle(Call call);
    }

    /** A plain (not enveloped) endpoint: answers the exchange itself; body is the parsed request body. */
    interface RawEndpoint {
        void handle(HttpExchange exchange, JsonElement body) throws IOException;
    }

    private static final class Route {
        final boolean needsUser;
        final Endpoint endpoint;

        Route(boolean needsUser, Endpoint endpoint) {
            this.needsUser = needsUser;
            this.endpoint = endpoint;
        }
    }

    // ---------------------------------------------------------------- server settings (fixed data)

    /** Reported reading seconds that fill one news red box; its reward; boxes a day. */
    static final int NEWS_BOX_SECONDS = 60;
    static final int NEWS_BOX_COIN = 300;
    static final int NEWS_BOX_DI = 1;
    static final int NEWS_BOXES_PER_DAY = 10;
    private static final String NEWS_PACKET_TITLE = "看新闻领红包";
    /** Reward for binding a real account; guests are offered it as the newcomer reward. */
    static final int NEWCOMER_COIN = 5000;
    static final int NEWCOMER_DI = 1;
    /** Rewarded videos a day (carrier GROMORE_VEDIO). */
    private static final int VIDEOS_PER_DAY = 20;
    /** Seconds after a claim until a home bubble (1, 2) can be claimed again. */
    static final int[] BUBBLE_REFILL_SECONDS = {0, 300, 900};
    /** Ad rates in percent: video among full-screen ads, interstitial on the withdraw button, high-task hint. */
    private static final int VIDEO_RATE_IN_VIDEO_AND_FULL = 50;
    private static final int CASHOUT_INSERT_SCREEN_RATE = 30;
    private static final int HIGH_TIP_RATE = 50;
    /** The GroMore app id and ad-unit ids this backend hands out. */
    private static final String GROMORE_APP_ID = "5300001";
    private static final String GROMORE_ADCODES = "{\"gromoreAdcodes_main\":{\"groSplash\":\"887000001\","
            + "\"groVideo\":\"948000002\",\"groExpress\":\"946000003\"},\"gromoreAdcodes_ordinary\":"
            + "{\"groNewInterstitial\":\"947000004\",\"interstitial_new_key_halfhalf\":\"947000005\"}}";
    /** The sign-in week: {type (0 coins, 1 coupons), count} for days 1..7. */
    static final int[][] SIGN_WEEK = {{0, 100}, {0, 200}, {1, 1}, {0, 300}, {0, 400}, {1, 2}, {0, 500}};
    /** More accounts than this on one device (shumeiId) make its users risk users. */
    private static final int ACCOUNTS_PER_DEVICE = 3;
    /** The task hall: taskId, title, description, button text, coins, coupons, times a day. */
    private static final Object[][] TASKS = {
            {"BAIDU_NEWS", "阅读新闻", "阅读新闻满" + NEWS_BOX_SECONDS + "秒开一个红包", "去阅读",
                    NEWS_BOX_COIN, NEWS_BOX_DI, NEWS_BOXES_PER_DAY},
            {"VEDIO", "看视频赚金币", "看完一个视频即得奖励", "去观看", 200, 0, 5},
            {"TO_TURN", "幸运转盘", "每天转一转，金币拿不停", "去转盘", 100, 0, 3},
            {"VEDIO_RED", "刷视频领红包", "刷视频满3分钟领红包", "去刷视频", 150, 1, 1},
            {"APP_VEDIO", "看视频领红包", "看完视频即可领取红包", "去领取", 300, 0, 3},
            {"TO_VOICE", "语音红包", "读出口令领取红包", "去领取", 500, 1, 3},
            {"TO_CPD", "试玩赚金币", "下载试玩应用领取奖励", "去试玩", 0, 0, 0},
            {"TO_DOWNLOADS", "下载体验", "", "去下载", TaskEndpoints.DRAINAGE_COIN, 0, 0},
            {"APP_HIGH_ACTIVITY", "高额奖励", "下载试玩领取高额奖励", "去领取", 3000, 1, 0},
            {"TO_MOKU", "蘑菇星球", "更多任务赚金币", "去赚钱", 0, 0, 0},
            {"TO_DOUDOU", "每日赚现金", "完成任务领取现金", "去赚钱", 0, 0, 0},
    };
    /** The "hot" promotions of the my tab: toUrl (screen key or web), title, url (a page of this server). */
    private static final String[][] HOT_ACTIVITIES = {
            {"water", "喝水打卡", ""},
            {"walk", "走路赚钱", ""},
            {"eat", "吃饭补贴", ""},
            {"card", "刮刮卡", ""},
            {"web", "新手攻略", "h5/guide.html"},
            {"web", "常见问题", "h5/faq.html"},
            {"web", "邀请好友", "h5/invite.html"},
            {"web", "用户协议", "h5/registerAgreement.html"},
            {"web", "隐私政策", "h5/privacyPolicy.html"},
    };
    /** Banner networks (csj, ylh, ks slot ids) that run on a page: 1 news tab, 2 article page. */
    private static final String[][] PAGE_BANNERS = {
            {},
            {"csj-news-banner", "ylh-news-banner", null},
            {"csj-article-banner", null, "ks-article-banner"},
    };

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Route> routes = new HashMap<>();
    /** Plain routes; a key ending in "/" takes every path below it. */
    private final Map<String, RawEndpoint> rawRoutes = new HashMap<>();
    /** Held while an endpoint runs (raw endpoints take it themselves). */
    final Object lock = new Object();
    final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final List<Recorded> recorded = new ArrayList<>();
    private final AtomicLong nextUserNumber = new AtomicLong(1000000000000001L);

    /** The areas whose state the first-data endpoints and the reward claims read. */
    RewardEndpoints rewards;
    MyEndpoints my;
    TaskEndpoints tasks;
    CpdEndpoints cpd;

    private HttpServer server;
    private ExecutorService executor;

    public BackendStandIn() {
        // ApiService paths (base "http://api.app-backend.example/")
        routes.put("/api/visitorlogin", new Route(false, this::visitorLogin));
        routes.put("/api/getAutoUserHallBaseMsg/base", new Route(true, this::userHallBaseMsg));
        routes.put("/api/getUserCoinMsg", new Route(true, this::userCoinMsg));
        routes.put("/api/wechatlogin", new Route(false, this::wechatLogin));
        routes.put("/api/saveTerminalInfo", new Route(true, this::saveTerminalInfo));
        routes.put("/api/riskinfo/save", new Route(true, this::saveRiskInfo));
        routes.put("/api/getHallBaseMsg", new Route(true, this::hallBaseMsg));
        routes.put("/api/getHomeNewsMiniMsg", new Route(true, this::homeNewsMiniMsg));
        routes.put("/api/getHomeRuningMsg", new Route(true, this::homeRunningMsg));
        routes.put("/api/addHomeNewsTime", new Route(true, this::addHomeNewsTime));
        routes.put("/api/getNetworkRuningMsg", new Route(true, this::networkRunningMsg));
        routes.put("/api/reportNetWorkRuningMsg", new Route(true, this::reportNetworkRunning));
        routes.put("/api/getAutoUserHallBaseMsg/v6", new Route(true, this::userHallBaseMsg));
        routes.put("/api/myHotActivity", new Route(true, this::myHotActivity));
        // each area's endpoints
        new LoginEndpoints(this);
        new NewsEndpoints(this);
        rewards = new RewardEndpoints(this);
        my = new MyEndpoints(this);
        tasks = new TaskEndpoints(this);
        cpd = new CpdEndpoints(this);
        new SdkEndpoints(this);
    }

    /** Adds an enveloped ApiService endpoint (path e.g. "/api/signMsg"). */
    void route(String path, boolean needsUser, Endpoint endpoint) {
        routes.put(path, new Route(needsUser, endpoint));
    }

    /** Adds a plain endpoint (any method, no envelope); a path ending in "/" takes every path below it. */
    void rawRoute(String path, RawEndpoint endpoint) {
        rawRoutes.put(path, endpoint);
    }

    /** The port the first stand-in of this process took for port 0. */
    private static volatile int processPort;

    /**
     * Starts the server on loopback. Port 0 takes the port the first stand-in of this process got
     * (free again once that one stopped), else a free port: services the app builds once per
     * process (TaskManager, CsjBannerManager...) keep reaching the stand-in of a later test.
     */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        if (port == 0 && processPort != 0) {
            try {
                standIn.listen(processPort);
                return standIn;
            } catch (IOException taken) {
                // still held (a stand-in not stopped): a free port below
            }
        }
        standIn.listen(port);
        if (port == 0 && processPort == 0) processPort = standIn.server.getAddress().getPort();
        return standIn;
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** e.g. {@code http://127.0.0.1:41234}: the value for the {@code gnews.server} property. */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** Every request received so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (lock) {
            return Collections.unmodifiableList(new ArrayList<>(recorded));
        }
    }

    /** The latest request to {@code path} (e.g. "/api/visitorlogin"), or null. */
    public Recorded lastRequest(String path) {
        synchronized (lock) {
            for (int i = recorded.size() - 1; i >= 0; i--) {
                if (recorded.get(i).path.equals(path)) return recorded.get(i);
            }
            return null;
        }
    }

    /** The user that owns {@code token}, or null. */
    public User userForToken(String token) {
        synchronized (lock) {
            return token == null ? null : usersByToken.get(token);
        }
    }

    public int userCount() {
        synchronized (lock) {
            return usersById.size();
        }
    }

    /** Ends a session: later requests with this token are answered 401. */
    public void revokeToken(String token) {
        synchronized (lock) {
            usersByToken.remove(token);
        }
    }

    // ---------------------------------------------------------------- protocol

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Headers headers = exchange.getRequestHeaders();
            String token = headerOr(headers, "token", "");
            String channel = headerOr(headers, "channel", "");
            RawEndpoint raw = rawRouteFor(path);
            if (raw != null) {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement body = text.isEmpty() ? JsonNull.INSTANCE : parseOrString(text);
                record(new Recorded(path, token, channel, null, body, 200));
                raw.handle(exchange, body);
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                record(new Recorded(path, token, channel, null, JsonNull.INSTANCE, 404));
                sendPlain(exchange, 404, "not found");
                return;
            }
            String rawBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject envelope;
            try {
                envelope = JsonParser.parseString(rawBody).getAsJsonObject();
            } catch (RuntimeException e) {
                record(new Recorded(path, token, channel, null, JsonNull.INSTANCE, 400));
                sendAnswer(exchange, new Answer(400, "请求格式错误", null));
                return;
            }
            String envelopeChannel = memberString(envelope, "channel");
            String sign = memberString(envelope, "sign");
            String check = memberString(envelope, "check");
            String data = memberString(envelope, "data");

            String plain;
            try {
                plain = data == null || data.isEmpty() ? "" : AesCrypto.decrypt(data, AesCrypto.getKey());
            } catch (RuntimeException e) {
                record(new Recorded(path, token, channel, envelopeChannel, JsonNull.INSTANCE, 400));
                sendAnswer(exchange, new Answer(400, "数据解密失败", null));
                return;
            }
            JsonElement body = plain.isEmpty() ? JsonNull.INSTANCE : parseOrString(plain);

            if (!envelopeValid(headers, token, channel, envelopeChannel, sign, check, plain)) {
                record(new Recorded(path, token, channel, envelopeChannel, body, 400));
                sendAnswer(exchange, new Answer(400, "签名校验失败", null));
                return;
            }

            Answer answer;
            synchronized (lock) {
                User user = token.isEmpty() ? null : usersByToken.get(token);
                if (route.needsUser && user == null) {
                    answer = new Answer(401, "登录已失效，请重新登录", null);
                } else {
                    answer = route.endpoint.handle(new Call(body, user));
                }
                recorded.add(new Recorded(path, token, channel, envelopeChannel, body, answer.status));
            }
            sendAnswer(exchange, answer);
        } catch (RuntimeException e) {
            sendPlain(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private boolean envelopeValid(Headers headers, String token, String channel, String envelopeChannel,
                                  String sign, String check, String plain) {
        String newSession = headerOr(headers, "new-session", null);
        String lastSession = headerOr(headers, "last-session", null);
        if (newSession == null || lastSession == null || envelopeChannel == null || sign == null
                || check == null) {
            return false;
        }
        String time;
        try {
            time = new String(Base64Util.decode(lastSession), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return false;
        }
        if (!MD5Util.md5(time).equals(newSession)) return false;
        if (!envelopeChannel.equals("android_" + channel)) return false;
        String signText = token + ":" + envelopeChannel + ":" + time;
        return MD5Util.md5(signText).equals(sign) && MD5Util.md5(signText + ":" + plain).equals(check);
    }

    private void sendAnswer(HttpExchange exchange, Answer answer) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("status", answer.status);
        json.addProperty("message", answer.message);
        if (answer.data == null || answer.data.isJsonNull()) {
            json.add("data", JsonNull.INSTANCE);
        } else {
            json.addProperty("data", AesCrypto.encrypt(gson.toJson(answer.data), AesCrypto.getKey()));
        }
        sendJson(exchange, json);
    }

    private RawEndpoint rawRouteFor(String path) {
        RawEndpoint exact = rawRoutes.get(path);
        if (exact != null) return exact;
        for (Map.Entry<String, RawEndpoint> entry : rawRoutes.entrySet()) {
            if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** Answers a plain endpoint with JSON. */
    void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendPlain(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void record(Recorded request) {
        synchronized (lock) {
            recorded.add(request);
        }
    }

    // ---------------------------------------------------------------- endpoints (called under lock)

    /** Visitor login: one account per device; every login opens a new session token. */
    private Answer visitorLogin(Call call) {
        String device = call.string("device");
        if (device == null || device.isEmpty()) {
            return new Answer(400, "缺少设备标识", null);
        }
        User user = usersByDevice.get(device);
        if (user == null) {
            user = newUser(device);
            usersByDevice.put(device, user);
        }
        String shumeiId = call.string("shumeiId");
        if (shumeiId != null) user.shumeiId = shumeiId;
        return Answer.ok(userJson(user, openSession(user)));
    }

    /** MyInfo (base and v6): the user panel, the sign-in week and the task hall with today's progress. */
    private Answer userHallBaseMsg(Call call) {
        User user = call.user;
        JsonObject userMsg = new JsonObject();
        userMsg.addProperty("idcode", user.inviteCode);
        userMsg.addProperty("mobile", user.mobile);
        userMsg.addProperty("coin", user.coin);
        userMsg.addProperty("cash", user.cash());
        userMsg.addProperty("surplus", 0);
        userMsg.addProperty("diamonds", user.diamonds);
        userMsg.addProperty("nickName", user.wxNickname);
        JsonObject info = new JsonObject();
        info.add("userMsg", userMsg);
        info.addProperty("weekComplete", weekComplete(user));
        info.addProperty("complete", TaskEndpoints.streak(user));
        JsonArray tasks = new JsonArray();
        for (Object[] task : TASKS) {
            String taskId = (String) task[0];
            int coin = (Integer) task[4];
            int di = (Integer) task[5];
            int max = (Integer) task[6];
            int done = Math.min(max, user.today(taskId));
            JsonObject base = new JsonObject();
            base.addProperty("taskId", taskId);
            base.addProperty("title", (String) task[1]);
            base.addProperty("context", (String) task[2]);
            base.addProperty("buttonText", max > 0 && done >= max ? "已完成" : (String) task[3]);
            base.addProperty("coinText", coin > 0 ? "+" + coin + "金币" : "");
            base.addProperty("diText", di > 0 ? "+" + di + "张提现券" : "");
            base.addProperty("runingText", done + "/" + max);
            base.addProperty("runingComplete", done);
            base.addProperty("runingMax", max);
            base.addProperty("rcoin", coin);
            base.addProperty("di", di);
            base.addProperty("diCarrierType", taskId);
            base.addProperty("rewardDiStatus", false);
            JsonObject other = new JsonObject();
            other.addProperty("coin", coin);
            other.addProperty("di", di);
            other.addProperty("status", max > 0 && done >= max ? 1 : 0);
            other.add("list", "TO_DOWNLOADS".equals(taskId) ? this.tasks.drainage(user) : new JsonArray());
            JsonObject item = new JsonObject();
            item.add("baseConfig", base);
            item.add("otherConfig", other);
            tasks.add(item);
        }
        info.add("autoList", tasks);
        info.add("weekMsg", signWeek());
        return Answer.ok(info);
    }

    /** The sign-in week: each day's reward type and count. */
    static JsonArray signWeek() {
        JsonArray week = new JsonArray();
        for (int[] day : SIGN_WEEK) {
            JsonObject dayMsg = new JsonObject();
            dayMsg.addProperty("type", day[0]);
            dayMsg.addProperty("count", day[1]);
            week.add(dayMsg);
        }
        return week;
    }

    /** Days signed in the current week of the streak (7 after a full week, until the next sign-in). */
    static int weekComplete(User user) {
        int streak = TaskEndpoints.streak(user);
        return streak == 0 ? 0 : (streak - 1) % 7 + 1;
    }

    /**
     * WeChat login: the account bound to the openid, else the caller's guest account (now bound),
     * else a new account. Binding a real account pays the newcomer reward once.
     */
    private Answer wechatLogin(Call call) {
        JsonObject wxInfo = wxProfile(call.string("wxInfo"));
        if (wxInfo == null) return new Answer(400, "微信授权信息缺失", null);
        String openid = memberString(wxInfo, "openid");
        User user = null;
        for (User known : usersById.values()) {
            if (openid.equals(known.wxOpenid)) user = known;
        }
        if (user == null && call.user != null && call.user.wxOpenid.isEmpty()) {
            user = call.user;
        }
        if (user == null) user = newUser("");
        if (!user.bound()) user.credit(NEWCOMER_COIN, NEWCOMER_DI, "新人奖励");
        takeWxProfile(user, wxInfo);
        String mobile = call.string("mobile");
        if (mobile != null && !mobile.isEmpty() && user.mobile.isEmpty()) user.mobile = mobile;
        return Answer.ok(userJson(user, openSession(user)));
    }

    /** A new account (its invite code: the last six digits of its id). */
    User newUser(String device) {
        String userId = String.valueOf(nextUserNumber.getAndIncrement());
        User user = new User(userId, device, userId.substring(userId.length() - 6));
        usersById.put(userId, user);
        return user;
    }

    /** A new session token for the user. */
    String openSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    /** Keeps the device record of the caller's account. */
    private Answer saveTerminalInfo(Call call) {
        if (call.body == null || !call.body.isJsonObject()) {
            return new Answer(400, "缺少终端信息", null);
        }
        call.user.terminal = call.body.getAsJsonObject();
        return Answer.ok(null);
    }

    /** RiskBean: the caller is a risk user when its device (shumeiId) holds too many accounts. */
    private Answer saveRiskInfo(Call call) {
        User user = call.user;
        String shumeiId = call.string("shumeiId");
        if (shumeiId != null && !shumeiId.isEmpty()) user.shumeiId = shumeiId;
        int accounts = 0;
        for (User known : usersById.values()) {
            if (user.shumeiId != null && user.shumeiId.equals(known.shumeiId)) accounts++;
        }
        boolean risk = accounts > ACCOUNTS_PER_DEVICE;
        JsonObject riskBean = new JsonObject();
        riskBean.addProperty("isRiskUser", risk);
        riskBean.addProperty("isRiskUserCrash", false);
        riskBean.addProperty("msg", risk ? "该设备登录账号过多，奖励已暂停" : "");
        riskBean.addProperty("jump", 0);
        return Answer.ok(riskBean);
    }

    /** UserTaskMsgBean: the user's task/ad settings, videos left today, sign and bubble state. */
    private Answer hallBaseMsg(Call call) {
        User user = call.user;
        JsonObject gromoreVideo = new JsonObject();
        gromoreVideo.addProperty("surplus", Math.max(0, VIDEOS_PER_DAY - user.today("GROMORE_VEDIO")));
        JsonObject videoRules = new JsonObject();
        videoRules.add("GROMORE_VEDIO", gromoreVideo);
        JsonObject flags = new JsonObject();
        for (String flag : new String[]{"isSplash", "isFull", "isHalf", "isVedio", "isExpress"}) {
            flags.addProperty(flag, true);
        }
        JsonObject bubbles = new JsonObject();
        for (int bubble = 1; bubble <= 2; bubble++) {
            bubbles.addProperty("surplusSeconds" + bubble, Math.max(0, bubbleMillisLeft(user, bubble) / 1000));
        }
        JsonObject userMsg = new JsonObject();
        if (user.bound()) {
            userMsg.add("showCoinObj", JsonNull.INSTANCE);
        } else {
            JsonObject newcomer = new JsonObject();
            newcomer.addProperty("coin", NEWCOMER_COIN);
            newcomer.addProperty("di", NEWCOMER_DI);
            userMsg.add("showCoinObj", newcomer);
        }
        JsonObject msg = new JsonObject();
        msg.add("vedioRules", videoRules);
        msg.addProperty("vedioRateInVedioAndFull", VIDEO_RATE_IN_VIDEO_AND_FULL);
        msg.addProperty("cashOutInsertScreenRate", CASHOUT_INSERT_SCREEN_RATE);
        msg.add("gromoreFlagBean", flags);
        msg.addProperty("gromoreAppid", GROMORE_APP_ID);
        msg.add("gromoreAdcodes", JsonParser.parseString(GROMORE_ADCODES));
        msg.addProperty("highTipRate", HIGH_TIP_RATE);
        msg.addProperty("needSign", user.today("SIGN") == 0);
        msg.addProperty("weekComplete", weekComplete(user));
        msg.add("homeBubbleMsg", bubbles);
        msg.addProperty("showHigh", NewsEndpoints.highOpen(user));
        msg.add("userMsg", userMsg);
        return Answer.ok(msg);
    }

    /** Milliseconds until home bubble n is full again after its last claim (0 or less: full). */
    static long bubbleMillisLeft(User user, int bubble) {
        Long claimed = user.bubbleClaimedAt.get(bubble);
        return claimed == null ? 0 : claimed + BUBBLE_REFILL_SECONDS[bubble] * 1000L - System.currentTimeMillis();
    }

    /** MainVideoMsgBean: the news red box while boxes are left today, open once enough is read. */
    private Answer homeNewsMiniMsg(Call call) {
        User user = call.user;
        JsonObject box = new JsonObject();
        box.addProperty("createRewardNeedTime", Math.max(0, NEWS_BOX_SECONDS - user.readSecondsPending));
        box.addProperty("toCreateReward", user.today("BAIDU_NEWS") < NEWS_BOXES_PER_DAY);
        box.addProperty("canRead", NewsEndpoints.canOpenBox(user));
        box.addProperty("rewardCoin", NEWS_BOX_COIN);
        box.addProperty("rewardDoubleCoin", NEWS_BOX_COIN * 2);
        box.addProperty("rewardDi", NEWS_BOX_DI);
        return Answer.ok(box);
    }

    /** HomeRuningMsgBean: the bottom packet with today's opened news boxes. */
    private Answer homeRunningMsg(Call call) {
        JsonObject packet = new JsonObject();
        packet.addProperty("show", true);
        packet.addProperty("title", NEWS_PACKET_TITLE);
        packet.addProperty("coin", NEWS_BOX_COIN);
        packet.addProperty("di", NEWS_BOX_DI);
        packet.addProperty("complete", call.user.today("BAIDU_NEWS"));
        packet.addProperty("max", NEWS_BOXES_PER_DAY);
        return Answer.ok(packet);
    }

    /** Adds reported reading seconds (they fill the news red box). */
    private Answer addHomeNewsTime(Call call) {
        int seconds;
        try {
            seconds = Integer.parseInt(call.string("seconds"));
        } catch (RuntimeException e) {
            return new Answer(400, "阅读时长无效", null);
        }
        if (seconds <= 0) return new Answer(400, "阅读时长无效", null);
        call.user.readSeconds += seconds;
        call.user.readSecondsPending += seconds;
        JsonObject total = new JsonObject();
        total.addProperty("readSeconds", call.user.readSeconds);
        return Answer.ok(total);
    }

    /** CsjBannerBean: the banner networks that run on the page. */
    private Answer networkRunningMsg(Call call) {
        int page = pageOf(call);
        if (page < 1 || page >= PAGE_BANNERS.length) return new Answer(400, "页面无效", null);
        JsonObject banner = new JsonObject();
        banner.addProperty("csj", PAGE_BANNERS[page][0]);
        banner.addProperty("ylh", PAGE_BANNERS[page][1]);
        banner.addProperty("ks", PAGE_BANNERS[page][2]);
        return Answer.ok(banner);
    }

    /** Counts a finished banner round of the page for today. */
    private Answer reportNetworkRunning(Call call) {
        int page = pageOf(call);
        if (page < 1 || page >= PAGE_BANNERS.length) return new Answer(400, "页面无效", null);
        call.user.countToday("bannerRound:" + page);
        return Answer.ok(null);
    }

    private static int pageOf(Call call) {
        try {
            return (int) Double.parseDouble(call.string("page"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** BannerBean: the my tab's promotions. */
    private Answer myHotActivity(Call call) {
        JsonArray list = new JsonArray();
        for (String[] activity : HOT_ACTIVITIES) {
            JsonObject item = new JsonObject();
            item.addProperty("toUrl", activity[0]);
            item.addProperty("title", activity[1]);
            item.addProperty("url", activity[2].isEmpty() ? "" : getBaseUrl() + "/" + activity[2]);
            item.addProperty("icon", "");
            list.add(item);
        }
        JsonObject banner = new JsonObject();
        banner.add("list", list);
        return Answer.ok(banner);
    }

    /** DrawcashBean: the WeChat name. */
    private Answer userCoinMsg(Call call) {
        JsonObject coinMsg = new JsonObject();
        coinMsg.addProperty("nickName", call.user.wxNickname);
        return Answer.ok(coinMsg);
    }

    static JsonObject userJson(User user, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        json.addProperty("userId", user.userId);
        json.addProperty("mobile", user.mobile);
        json.addProperty("wxOpenid", user.wxOpenid);
        json.addProperty("wxNickname", user.wxNickname);
        json.addProperty("avatarUrl", user.avatarUrl);
        json.addProperty("inviteCode", user.inviteCode);
        return json;
    }

    // ---------------------------------------------------------------- helpers

    private static String headerOr(Headers headers, String name, String fallback) {
        String value = headers.getFirst(name);
        return value == null ? fallback : value;
    }

    /** The WeChat profile (the WXInfo JSON), or null when it can't be read or has no openid. */
    static JsonObject wxProfile(String json) {
        JsonObject wxInfo;
        try {
            wxInfo = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        String openid = memberString(wxInfo, "openid");
        return openid == null || openid.isEmpty() || "null".equals(openid) ? null : wxInfo;
    }

    /** Puts the WeChat profile on the account: its openid, and the nickname and avatar it has. */
    static void takeWxProfile(User user, JsonObject wxInfo) {
        user.wxOpenid = memberString(wxInfo, "openid");
        String nickname = memberString(wxInfo, "nickname");
        String avatar = memberString(wxInfo, "headimgurl");
        if (nickname != null && !"null".equals(nickname)) user.wxNickname = nickname;
        if (avatar != null && !"null".equals(avatar)) user.avatarUrl = avatar;
    }

    static String memberString(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonElement parseOrString(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
