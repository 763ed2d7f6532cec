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

        User(String userId, String device, String inviteCode) {
            this.userId = userId;
            this.device = device;
            this.inviteCode = inviteCode;
        }

        /** Cash in yuan: 10000 coins are one yuan. */
        public double cash() {
            return coin / 10000.0;
        }
    }

    /** A checked request: its decrypted body and its user (null where none is needed). */
    private static final class Call {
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
    private static final class Answer {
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
    }

    private interface Endpoint {
        Answer handle(Call call);
    }

    private static final class Route {
        final boolean needsUser;
        final Endpoint endpoint;

        Route(boolean needsUser, Endpoint endpoint) {
            this.needsUser = needsUser;
            this.endpoint = endpoint;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Object lock = new Object();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final List<Recorded> recorded = new ArrayList<>();
    private final AtomicLong nextUserNumber = new AtomicLong(1000000000000001L);

    private HttpServer server;
    private ExecutorService executor;

    public BackendStandIn() {
        // ApiService paths (base "http://api.app-backend.example/")
        routes.put("/api/visitorlogin", new Route(false, this::visitorLogin));
        routes.put("/api/getAutoUserHallBaseMsg/base", new Route(true, this::userHallBaseMsg));
        routes.put("/api/getUserCoinMsg", new Route(true, this::userCoinMsg));
    }

    /** Starts the server on loopback; port 0 takes a free port. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        standIn.listen(port);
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

    public User user(String userId) {
        synchronized (lock) {
            return usersById.get(userId);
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
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendPlain(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
            String userId = String.valueOf(nextUserNumber.getAndIncrement());
            user = new User(userId, device, userId.substring(userId.length() - 6));
            usersById.put(userId, user);
            usersByDevice.put(device, user);
        }
        String shumeiId = call.string("shumeiId");
        if (shumeiId != null) user.shumeiId = shumeiId;
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return Answer.ok(userJson(user, token));
    }

    /** MyInfo: the user panel; the task list holds the tasks the server knows (none yet). */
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
        info.addProperty("weekComplete", 0);
        info.addProperty("complete", 0);
        info.add("autoList", new JsonArray());
        info.add("weekMsg", new JsonArray());
        return Answer.ok(info);
    }

    /** DrawcashBean: the balance and the WeChat name. */
    private Answer userCoinMsg(Call call) {
        User user = call.user;
        JsonObject coinMsg = new JsonObject();
        coinMsg.addProperty("nickName", user.wxNickname);
        coinMsg.addProperty("coin", user.coin);
        coinMsg.addProperty("cash", user.cash());
        coinMsg.addProperty("diamonds", user.diamonds);
        return Answer.ok(coinMsg);
    }

    private static JsonObject userJson(User user, String token) {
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

    private static String memberString(JsonObject object, String name) {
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
