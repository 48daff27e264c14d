package com.norvilix.eate.httpclient;

import android.os.Handler;

import android.os.Looper;

import java.util.concurrent.Executor;

import com.norvilix.eate.MyApplication;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class ServiceFactory {
    public static NorvilixApi service;

    public static final Object[] LOCK = new Object[0];
    public static final RequestInterceptor retryInterceptor = new RequestInterceptor(0);
    public static final RequestInterceptor loggingInterceptor = new RequestInterceptor(2);
    public static final Retrofit.Builder retrofitBuilder;
    public static final HttpLoggingInterceptor jsonConfig;
    // Callbacks run on the main thread, as Retrofit does on a device
    public static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

    static {
        // Set base URL and add converter factory:
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(System.getProperty("api.baseUrl", "https://services.platform.example"));
        builder.addConverterFactory(JacksonConverterFactory.create());
        builder.callbackExecutor(MAIN_THREAD);
        retrofitBuilder = builder;
        HttpLoggingInterceptor config = new HttpLoggingInterceptor();
        config.setLevel(HttpLoggingInterceptor.Level.BASIC);
        jsonConfig = config;
    }

    /**
     * The app is used only when norvilixApi is non-null, so createService(null, null) builds a client
     * with just the shared config and the two static interceptors.
     */
    public static Object createService(MyApplication app, NorvilixApi norvilixApi) {
        var httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(jsonConfig);
        httpBuilder.addInterceptor(retryInterceptor);
        httpBuilder.addInterceptor(loggingInterceptor);
        if (norvilixApi != null) {
            httpBuilder.addInterceptor(new RequestInterceptor(1));
            httpBuilder.addInterceptor(new AuthTokenInterceptor(app));
            httpBuilder.authenticator(new ProxyTokenAuthenticator(app, 21, norvilixApi));
        }
        OkHttpClient client = httpBuilder.build();
        // The shared builder's client is overwritten on every call, so build must follow straight
        // away; concurrent calls outside LOCK could build with another call's client.
        retrofitBuilder.client(client);
        return retrofitBuilder.build().create(NorvilixApi.class);
    }

    public static NorvilixApi getService(MyApplication app) {
        synchronized (LOCK) {
            // Built once and cached; holding LOCK keeps two threads from each building a pair of
            // services.
            if (service != null) {
                return service;
            } else {
                // The outer client gets a plain service without cookie handling for its authenticator
                return service = (NorvilixApi) createService(app, (NorvilixApi) createService(null, null));
            }
        }
    }
}
