package com.norvilix.eate.httpclient;

import com.norvilix.eate.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored token as X-Auth-Token on every request of the authorised client. Without a
 * stored token the request goes out unchanged.
 */
public final class AuthTokenInterceptor implements Interceptor {
    public final MyApplication app;

    public AuthTokenInterceptor(MyApplication app) {
        this.app = app;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String token = app.getPrefs().getString("X-Auth-Token", null);
        if (token == null) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request().newBuilder().header("X-Auth-Token", token).build();
        return chain.proceed(request);
    }
}
