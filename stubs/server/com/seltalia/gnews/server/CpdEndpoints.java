// Part of the backend stand-in (see BackendStandIn): CPD tasks: the CPD grid, use-app history and the partner's API (plain JSON).
package com.seltalia.gnews.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltalia.gnews.server.BackendStandIn.Answer;
import com.seltalia.gnews.server.BackendStandIn.Call;
import com.seltalia.gnews.server.BackendStandIn.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * CPD (download and try an app) tasks. The app's backend: the grid's settings (getCPDBaseMsg: one
 * partner request while the day's CPD_SYD claims last) and the use-app tasks (getCpdUseAppModelMsg:
 * each app the partner saw activated for the user, one task a day). The partner (CpdApi, plain
 * JSON): app materials for an account, without the apps it already activated (POST
 * api/cpd/1/detail/); the tracker of each stage of a material (GET cpd/track/account/package/stage),
 * where the activation finishes the user's task; each app's download, a small file standing in for
 * the APK (GET cpd/apk/package.apk, also the app's own update).
 */
final class CpdEndpoints {

    /** Seconds of trial a task asks for; coins of a CPD task and of a day's use-app task. */
    static final int TRIAL_SECONDS = 30;
    static final int SYD_COIN = 800;
    static final int USE_APP_COIN = 200;
    /** CPD_SYD rewards a day (counted under "CPD_SYD" by the reward claim). */
    static final int SYD_PER_DAY = 3;
    /** The partner's apps: package, name, ad line. */
    private static final String[][] APPS = {
            {"com.partner.reader", "读书小说", "海量小说免费读"},
            {"com.partner.weather", "天气预报", "精准天气，出门必备"},
            {"com.partner.puzzle", "消消乐", "休闲益智，越玩越上瘾"},
    };
    /** The tracker stages of a material, as the partner names them. */
    private static final String[] STAGES = {"show", "clikc", "download_start", "download_finish",
            "install_start", "install_finish", "activation"};
    private static final String APP_PACKAGE = "com.seltalia.gnews";
    private static final int APK_BYTES = 256 * 1024;

    private final BackendStandIn server;
    /** Finished CPD tasks not paid yet, per user: package -> app name (the CPD_SYD claim takes one). */
    final Map<User, Map<String, String>> finished = new HashMap<>();
    /** Apps activated through CPD tasks, per user: package -> day of activation (the use-app tasks). */
    final Map<User, Map<String, LocalDate>> usedApps = new HashMap<>();

    CpdEndpoints(BackendStandIn server) {
        this.server = server;
        server.route("/api/114/getCPDBaseMsg", true, this::baseMsg);
        server.route("/api/getCpdUseAppModelMsg", true, this::useAppTasks);
        server.rawRoute("/api/cpd/1/detail/", this::materials);
        server.rawRoute("/cpd/track/", this::track);
        server.rawRoute("/cpd/apk/", this::apk);
    }

    /** CpdBean: the trial, the coins and how many partner requests (CPD_SYD) the grid makes. */
    private Answer baseMsg(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("needSeconds", TRIAL_SECONDS);
        data.addProperty("coin", SYD_COIN);
        data.addProperty("CPD", 0);
        data.addProperty("CPD_SYD", call.user.today("CPD_SYD") < SYD_PER_DAY ? 1 : 0);
        data.addProperty("cpdOrder", "CPD_SYD");
        data.addProperty("coinSh", 0);
        data.addProperty("coinSyd", SYD_COIN);
        return Answer.ok(data);
    }

    /** TaskCpdBean: today's use-app task of each activated app; aid names the app and the day. */
    private Answer useAppTasks(Call call) {
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        usedApps.getOrDefault(call.user, Collections.emptyMap()).forEach((pkg, since) -> {
            JsonObject task = new JsonObject();
            task.addProperty("name", app(pkg)[1]);
            task.addProperty("icon", "");
            task.addProperty("aid", pkg + "@" + today);
            task.addProperty("pkg", pkg);
            task.addProperty("date", since.toString());
            task.addProperty("day", "第" + (ChronoUnit.DAYS.between(since, today) + 1) + "天");
            task.addProperty("coin", USE_APP_COIN);
            list.add(task);
        });
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("needSeconds", TRIAL_SECONDS);
        return Answer.ok(data);
    }

    /** The partner's materials for the request's account_id, its activated apps left out. */
    private void materials(HttpExchange exchange, JsonElement body) throws IOException {
        String account = body.isJsonObject() ? BackendStandIn.memberString(body.getAsJsonObject(), "account_id") : null;
        String base = server.getBaseUrl();
        JsonArray materials = new JsonArray();
        synchronized (server.lock) {
            User user = account == null ? null : server.usersById.get(account);
            for (String[] app : user == null ? new String[0][] : APPS) {
                if (usedApps.getOrDefault(user, Collections.emptyMap()).containsKey(app[0])) continue;
                JsonObject tracker = new JsonObject();
                for (String stage : STAGES) {
                    JsonArray urls = new JsonArray();
                    urls.add(base + "/cpd/track/" + account + "/" + app[0] + "/" + stage);
                    tracker.add(stage, urls);
                }
                JsonObject material = new JsonObject();
                material.addProperty("app_apk_name", app[0]);
                material.addProperty("app_name", app[1]);
                material.addProperty("description", app[1]);
                material.addProperty("title", app[2]);
                material.addProperty("icons", "");
                material.addProperty("app_url", base + "/cpd/apk/" + app[0] + ".apk");
                material.addProperty("bytes", APK_BYTES);
                material.add("tracker", tracker);
                materials.add(material);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("uukey", account);
        data.add("materials", materials);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "success");
        answer.add("data", data);
        server.sendJson(exchange, answer);
    }

    /** A tracker ping; the first activation of an app finishes the account's task for it. */
    private void track(HttpExchange exchange, JsonElement body) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/cpd/track/".length()).split("/");
        synchronized (server.lock) {
            User user = parts.length == 3 ? server.usersById.get(parts[0]) : null;
            if (user == null || app(parts[1]) == null || !Arrays.asList(STAGES).contains(parts[2])) {
                BackendStandIn.sendPlain(exchange, 404, "unknown tracker");
                return;
            }
            Map<String, LocalDate> used = usedApps.computeIfAbsent(user, u -> new LinkedHashMap<>());
            if (parts[2].equals("activation") && !used.containsKey(parts[1])) {
                used.put(parts[1], LocalDate.now());
                finished.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(parts[1], app(parts[1])[1]);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        server.sendJson(exchange, answer);
    }

    /** The download of a partner app, or of the app's own update: the same bytes for one name. */
    private void apk(HttpExchange exchange, JsonElement body) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/cpd/apk/".length());
        String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : "";
        if (app(pkg) == null && !pkg.equals(APP_PACKAGE)) {
            BackendStandIn.sendPlain(exchange, 404, "no such file");
            return;
        }
        byte[] bytes = new byte[APK_BYTES];
        new Random(pkg.hashCode()).nextBytes(bytes);
        BackendStandIn.send(exchange, 200, "application/vnd.android.package-archive", bytes);
    }

    /** Whether aid ("package@day", a use-app task) names an app the user activated, and today. */
    boolean usedToday(User user, String aid) {
        String today = "@" + LocalDate.now();
        return aid != null && aid.endsWith(today)
                && usedApps.getOrDefault(user, Collections.emptyMap()).containsKey(aid.substring(0, aid.length() - today.length()));
    }

    private static String[] app(String pkg) {
        for (String[] app : APPS) {
            if (app[0].equals(pkg)) return app;
        }
        return null;
    }
}
