/*
 * JSON converter for ApiService that writes UTF-8 request bodies and parses replies with Gson.
 * After each reply is parsed, it checks for a BaseResponse with status 401 and, unless a stored
 * flag says to skip, logs the user out and brings MainActivity forward on its news tab. The logout
 * and navigation run inside convert, on whatever thread Retrofit parses the reply. Any failure
 * there is logged, and the parsed value is still returned.
 */
package com.seltalia.gnews.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.base.manager.AppManager;

import com.google.gson.Gson;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.mvp.model.BaseResponse;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.utils.LogUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * gson转化工厂
 * 响应状态为401时退出登录并回到主页面
 */
public class UnauthorizedGsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     * Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use
     * UTF-8.
     */
    public static UnauthorizedGsonConverterFactory createDefault() {
        // Each call builds a new factory around a new default Gson.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON
     * and
     * decoding from JSON (when no charset is specified by a header) will use
     * UTF-8.
     */
    public static UnauthorizedGsonConverterFactory create(Gson gson) {
        return new UnauthorizedGsonConverterFactory(gson);
    }

    private final Gson gson;

    private UnauthorizedGsonConverterFactory(Gson gson) {
        // Every converter reuses this Gson, so a null would otherwise fail only at the first
        // request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new AuthRequestBodyConverter<>(gson, type);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Every reply type goes through the auth converter; only BaseResponse values can trigger
        // the logout path.
        return new AuthResponseBodyConverter<>(gson, type);
    }

    final class AuthRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset charset = StandardCharsets.UTF_8;
        private final Gson gson;
        private final Type type;

        AuthRequestBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            gson.toJson(value, type, writer);
            writer.flush();
            // readByteString drains the buffer, so the body holds exactly the UTF-8 JSON written
            // by the flush above.
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    final class AuthResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;

        AuthResponseBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        private void handleUnauthorized(T data) {
            if (data instanceof BaseResponse) {
                // Only the status field of the parsed wrapper matters, so an HTTP 200 reply
                // carrying status 401 triggers this path.
                if (((BaseResponse) data).getStatus() == 401) {
                    try {
                        // The flag defaults to true, so the logout path runs only after something
                        // has stored false under this key.
                        boolean isNewUser = TrayStore.getInstance().getBoolean("loan_permission_flag", true);
                        if (isNewUser) return;
                        // 退出登录并回到主页面
                        UserManager.getInstance().logout();
                        Activity topActivity = AppManager.getAppManager().getCurrentActivity();
                        // With no current activity, or one that is finishing, the user is logged
                        // out but nothing is shown.
                        if (topActivity != null && !topActivity.isFinishing()) {

                            if (topActivity instanceof MainActivity) {
                                ((MainActivity) topActivity).showNewsTab();
                            } else {
                                // When another screen is on top, every MainActivity instance in
                                // the stack is switched to the news tab, not just the first one
                                // found.
                                for (int i = 0; i < AppManager.getActivityStack().size(); i++) {
                                    if (AppManager.getActivityStack().get(i) instanceof MainActivity) {
                                        ((MainActivity) AppManager.getActivityStack().get(i)).showNewsTab();
                                    }
                                }
                                // Starting the activity is posted to the main looper, so it runs
                                // on the UI thread after 200 ms. It starts a MainActivity from the
                                // top screen and then finishes that screen.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> {
                                    Intent intent = new Intent(topActivity, MainActivity.class);
                                    topActivity.startActivity(intent);
                                    topActivity.finish();
                                }, 200);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the logout or navigation path is logged and swallowed,
                        // so convert still returns the parsed reply.
                        LogUtil.error("SUN", "\u83b7\u53d6\u6700\u4e0a\u5c42activity\u51fa\u9519");
                    }
                }
            }
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            T data = null;
            // charStream uses the response's declared charset, falling back to UTF-8.
            Reader reader = value.charStream();
            try {
                // If parsing throws, the 401 check is skipped and the exception reaches the caller
                // after the reader is closed. An empty body yields null, which the instanceof test
                // ignores.
                data = gson.fromJson(reader, type);
                handleUnauthorized(data);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The parsed value is returned even for a 401, so subscribers still receive the
            // BaseResponse with that status.
            return data;
        }
    }
}
