package com.norvilix.eate.httpclient;

import K2.V_2;

import Y0.v_2;

import com.norvilix.eate.MyApplication;

import java.util.ArrayList;

import o2.w_2;

public abstract class ServiceFactory {
    public static NorvilixApi service;

    public static final Object[] LOCK = new Object[0];
    public static final RequestInterceptor retryInterceptor = new RequestInterceptor(0);
    public static final RequestInterceptor loggingInterceptor = new RequestInterceptor(2);
    public static final V_2 retrofitBuilder;
    public static final B2.b jsonConfig;

    static {
        // Set base URL and add converter factory:
        V_2 builder = new V_2(0);
        builder.a("https://services.platform.example");
        L2.a converter = new L2.a(new v_2(), L2.a.c);
        ((ArrayList) builder.c).add(converter);
        retrofitBuilder = builder;
        B2.b config = new B2.b();
        config.b = 2;
        jsonConfig = config;
    }

    /**
     * The app is used only when norvilixApi is non-null, so createService(null, null) builds a client
     * with just the shared config and the two static interceptors.
     */
    public static Object createService(MyApplication app, NorvilixApi norvilixApi) {
        var httpBuilder = new o2.v_2();
        httpBuilder.a(jsonConfig);
        httpBuilder.a(retryInterceptor);
        httpBuilder.a(loggingInterceptor);
        if (norvilixApi != null) {
            httpBuilder.a(new RequestInterceptor(1));
            httpBuilder.a(new CookieTimeOutExecutor(app));
            httpBuilder.g = new A1.b(app, 21, norvilixApi);
        }
        w_2 client = new w_2(httpBuilder);
        // The shared builder's client is overwritten on every call, so build must follow straight
        // away; concurrent calls outside LOCK could build with another call's client.
        retrofitBuilder.a = client;
        return retrofitBuilder.b().i(NorvilixApi.class);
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
