/*
 * Sends plain GET or POST requests to a caller-supplied full URL and returns the raw JSON reply.
 * It uses one lazily built client that has no signing interceptor and no 401 handling.
 */
package com.seltalia.gnews.network;

import com.google.gson.JsonObject;
import com.seltalia.gnews.config.ServerUrls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface CpdApi {

    @GET
    Observable<JsonObject> getCpdDetail(@Url String url);

    @POST
    Observable<JsonObject> postCpdDetail(@Url String url, @Body RequestBody requestBody);

    class CpdApiHolder {

        private static CpdApi instance;


        private static CpdApi buildService() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(builder.build());
            retrofitBuilder.baseUrl(ServerUrls.resolve("http://api.cpd-partner.example:8111/api/cpd/1/detail/"));
            // Uses the plain Gson factory, so replies are parsed as they arrive, with no
            // decryption and no logout on a 401 status.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.createDefault());
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            return retrofitBuilder.build().create(CpdApi.class);
        }

        /**
         * Builds the client on first use and returns that same instance on later calls.
         */
        public static CpdApi getInstance() {
            if (instance == null) {
                instance = buildService();
            }
            return instance;
        }
    }
}
