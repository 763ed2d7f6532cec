/*
 * Builds a Retrofit service over one shared OkHttpClient, adds the SDK identifiers to every form,
 * and turns each answer's JSON envelope into callbacks. enqueue moves a call onto the SDK
 * executor, and execute runs it blocking and then posts one outcome to the main handler. service()
 * is rebuilt whenever the resolved base address changes, so callers fetch it for each request
 * instead of keeping it.
 */
package com.obrevel.sdk.http;

import com.obrevel.sdk.ObrevelSdkManager;
import com.seltalia.gnews.config.ServerUrls;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;
import lib.common.base.tools.json.JsonUtils;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The SDK's HTTP client. Requests run synchronously on the caller's (background) thread; the
 * outcome is delivered to an {@link OnResultAdapter} on the main thread.
 */
public final class ObrevelHttp {

    /** The SDK server, as written; {@link ServerUrls#resolve(String)} applies gnews.server. */
    public static final String BASE_URL = "https://sdk.obrevel.example/";

    /** onFail code when no answer (or no readable answer) came back. */
    public static final String CODE_NETWORK = "-1";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * The base the cached service was built with; each service() call compares the newly resolved
     * base against it.
     */
    private static String serviceBase;
    private static ObrevelService service;

    private ObrevelHttp() {
    }

    public static synchronized ObrevelService service() {
        String base = ServerUrls.resolve(BASE_URL);
        if (service == null || !base.equals(serviceBase)) {
            // Retrofit rejects a base URL whose path does not end in '/', so one is appended when
            // it is missing.
            service = new Retrofit.Builder()
                    .baseUrl(base.endsWith("/") ? base : base + "/")
                    .client(CLIENT)
                    .build()
                    .create(ObrevelService.class);
            serviceBase = base;
        }
        return service;
    }

    /** The fields every request carries: app_id, user_id, oaid. */
    public static Map<String, String> params() {
        // A new mutable map on every call, so a caller can add its own fields, such as id, without
        // affecting other requests. Missing identifiers are sent as empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", nonNull(ObrevelSdkManager.getAppId()));
        params.put("user_id", nonNull(ObrevelSdkManager.getUserId()));
        params.put("oaid", nonNull(ObrevelSdkManager.getOaid()));
        return params;
    }

    /** {@link #execute} on the SDK executor. */
    public static void enqueue(final Call<ResponseBody> call, final Class<?> dataType, final OnResultAdapter callback) {
        ((AppRuntime) AppGlobals.instance).getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread, where the blocking call in execute does not hold up
                // the UI.
                execute(call, dataType, callback);
            }
        });
    }

    /**
     * Runs call here and hands the outcome to callback on the main thread: onSuccess(data JSON)
     * then onSuccessObject(data parsed into dataType, null without one) for code 0, otherwise
     * onFail(code) after showing the server's msg.
     */
    public static void execute(Call<ResponseBody> call, final Class<?> dataType, final OnResultAdapter callback) {
        // Starts as CODE_NETWORK, so any path that throws reports a network failure.
        String code = CODE_NETWORK;
        String msg = null;
        JSONObject data = null;
        Object parsed = null;
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                // An empty or non-JSON body throws a JSONException here, and the catch turns it
                // into CODE_NETWORK.
                JSONObject json = new JSONObject(body == null ? "" : body.string());
                // optString turns a numeric code 0 into "0", so both numeric and string codes
                // match the "0" checks.
                code = json.optString("code", CODE_NETWORK);
                msg = json.optString("msg", null);
                data = json.optJSONObject("data");
                // A missing or null data becomes {}, so onSuccess never receives null and parsing
                // sees an empty object.
                if (data == null) {
                    data = new JSONObject();
                }
                if (dataType != null && "0".equals(code)) {
                    parsed = JsonUtils.fromJson(data.toString(), dataType);
                }
            } else {
                // A non-2xx answer reports its HTTP status, for example "500". msg stays null and
                // that code is not CODE_NETWORK, so onFail("500") runs with no toast.
                code = String.valueOf(response.code());
            }
        } catch (Exception e) {
            AppGlobals.log("obrevel request failed: " + e);
            code = CODE_NETWORK;
        }
        final String resultCode = code;
        final String resultMsg = msg;
        final JSONObject resultData = data;
        final Object resultObject = parsed;
        ((AppRuntime) AppGlobals.instance).getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if ("0".equals(resultCode)) {
                    callback.onSuccess(resultData);
                    callback.onSuccessObject(resultObject);
                } else {
                    // The server's msg is shown when there is one; the generic network-error text
                    // appears only for CODE_NETWORK without a msg.
                    if (resultMsg != null && resultMsg.length() > 0) {
                        AppGlobals.toast(resultMsg);
                    } else if (CODE_NETWORK.equals(resultCode)) {
                        AppGlobals.toast("网络异常，请稍后重试");
                    }
                    callback.onFail(resultCode);
                }
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
