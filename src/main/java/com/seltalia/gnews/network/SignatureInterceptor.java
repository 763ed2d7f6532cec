/*
 * Signs every request, AES-encrypts its body, and decrypts the data field of successful replies.
 * intercept first wraps the original body in an AppRequest envelope carrying channel, sign, check
 * and data. It then adds headers built from the same token and timestamp, so body and headers
 * describe one moment. After the call proceeds, the JSON data field is decrypted and parsed back
 * into a JSON value before any converter reads the body.
 */
package com.seltalia.gnews.network;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.seltalia.base.utils.MetaDataUtils;
import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.mvp.model.AppRequest;
import com.seltalia.gnews.utils.CryptoUtils.AesCrypto;
import com.seltalia.gnews.utils.CryptoUtils.Base64Util;
import com.seltalia.gnews.utils.CryptoUtils.MD5Util;
import com.seltalia.gnews.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @desc: 签名、token拦截器
 */

public class SignatureInterceptor implements Interceptor {

    /**
     * 配置秘钥 aes 解码秘钥
     */
    private String key = "";

    /**
     * Key used for both request encryption and response decryption.
     */
    public SignatureInterceptor(String key) {
        this.key = key;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = UserManager.getInstance().getToken();
        // One timestamp per call; both the body sign and the session headers are derived from it.
        long requestTime = System.currentTimeMillis();
        //渠道
        String channelName = getChannelName();
        // The body is rewritten before the headers are added. Java passes channelName by value, so
        // the "android_" prefix added inside encryptRequest reaches only the body, not the channel
        // header.
        Request request = encryptRequest(chain.request(), token, requestTime, channelName);
        request = addSignedHeaders(request, token, requestTime, channelName);
        return decryptResponse(chain.proceed(request));
    }

    private Request addSignedHeaders(Request request, String token, long requestTime, String channelName) throws UnsupportedEncodingException {
        // With requestTime 1000, new-session is the MD5 of "1000" and last-session is the Base64
        // of the same text. The channel header carries the unprefixed name.
        request = request.newBuilder()
                .addHeader("version", "1.0.1")
                .addHeader("token", token)
                .addHeader("pkgName", "com.seltalia.gnews")
                .addHeader("channel", channelName)
                .addHeader("new-session", MD5Util.md5(String.valueOf(requestTime)))
                .addHeader("last-session", Base64Util.encode(String.valueOf(requestTime).getBytes("UTF-8"))).build();
        return request;
    }

    private Request encryptRequest(Request request, String token, long requestTime, String channelName) throws IOException {
        final RequestBody requestBody = request.body();
        // A request without a body is returned unchanged and is not wrapped in an envelope.
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The body's declared charset wins; UTF-8 is used when there is no content type or
                // it names no charset.
                charset = contentType.charset(charset);
            }
            String requestData = buffer.readString(charset);
            // An empty body is sent as it is, because only non-empty text is encrypted.
            String data = shouldEncrypt(request) && !TextUtils.isEmpty(requestData) ? AesCrypto.encrypt(requestData, key) : requestData;
            channelName = "android_" + channelName;
            // Example: token "t", channel "c" and time 1000 give the sign input
            // "t:android_c:1000".
            String sign = token + ":" + channelName + ":" + requestTime;
            // 校验值基于未加密的请求数据计算
            String check = sign + ":" + requestData;
            sign = MD5Util.md5(sign);
            check = MD5Util.md5(check);
            AppRequest appRequest = new AppRequest();
            appRequest.setChannel(channelName);
            appRequest.setSign(sign);
            appRequest.setCheck(check);
            appRequest.setData(data);
            // The original content type is reused for the envelope JSON, and post() sets the
            // method to POST with this body.
            RequestBody body = RequestBody.create(contentType, new Gson().toJson(appRequest));
            request = request.newBuilder().post(body).build();
        }
        return request;
    }

    private Response decryptResponse(Response response) throws IOException {
        // Failed HTTP responses pass through untouched, so their bodies are never decrypted.
        if (response.isSuccessful() && shouldEncrypt(response.request())) {
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            // Loads the whole body into memory. clone() then reads a copy, leaving the original
            // buffer unconsumed.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            //获取contentType
            Charset charset = Charset.defaultCharset();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String bodyString = buffer.clone().readString(charset);
            try {
                JSONObject jsonObject = new JSONObject(bodyString);
                // A missing or null data field leaves the body text as it is.
                if (!jsonObject.isNull("data")) {
                    String plainData = AesCrypto.decrypt(jsonObject.get("data").toString(), key);
                    // data may be any JSON value (object, array, true, a number or a string)
                    jsonObject.put("data", new JSONTokener(plainData).nextValue());
                    bodyString = jsonObject.toString();
                }
            } catch (Exception e) {
                // On any failure, bodyString still holds the original text, because it is only
                // reassigned after decryption and parsing succeed.
                LogUtil.error("OkHttpInterceptor", "json解密失败。url：" + response.request().url().toString() + "\n\n  响应报文：" + buffer.clone().readString(charset));
                e.printStackTrace();
            }
            // The body has already been read, so a new one is always built from bodyString.
            ResponseBody newBody = ResponseBody.create(contentType, bodyString);
            response = response.newBuilder().body(newBody).build();
        }
        return response;
    }


    /**
     * 判断是否应该加密
     * 目前将所有的请求进行加密
     */
    private boolean shouldEncrypt(Request request) {
        // Also gates decryptResponse, so every successful response is checked for a data field to
        // decrypt.
        return true;
    }

    private String getChannelName() {
        // Example: meta-data "x" plus an SDK channel "y" gives "x_y". If the SDK throws or returns
        // an empty value, only "x" is used.
        String strSource = MetaDataUtils.Companion.getMetaData(WenshuApplication.getContext(), "CHANNEL_NAME");
        try {
            String channel = HumeSDK.getChannel(WenshuApplication.getContext());
            if (!TextUtils.isEmpty(channel)) strSource = strSource + "_" + channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSource;
    }
}
