package com.norvilix.eate.httpclient;

import com.norvilix.eate.MyApplication;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 of the authorised client by renewing the stored token once, through the plain
 * service (which has no authenticator, so the renewal cannot loop). Returning null lets the 401
 * through to RequestInterceptor kind 1, which throws UnauthorizedException. The kind is not used.
 */
public final class ProxyTokenAuthenticator implements Authenticator {
    public final MyApplication app;
    public final int kind;
    public final NorvilixApi plainApi;

    public ProxyTokenAuthenticator(MyApplication app, int kind, NorvilixApi plainApi) {
        this.app = app;
        this.kind = kind;
        this.plainApi = plainApi;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        String token = app.getPrefs().getString("X-Auth-Token", null);
        // A 401 after a renewed token, or no token at all: give up
        if (response.priorResponse() != null || token == null) {
            return null;
        }
        RenewProxyTokenParams params = new RenewProxyTokenParams();
        params.proxyToken = token;
        retrofit2.Response<TokenResponse> renewed = plainApi.renewProxyToken(params).execute();
        TokenResponse body = renewed.body();
        if (!renewed.isSuccessful() || body == null || body.proxyToken == null) {
            return null;
        }
        app.saveAuthToken(body.proxyToken);
        // The authenticator runs below the application interceptors, so it sets the header itself
        return response.request().newBuilder().header("X-Auth-Token", body.proxyToken).build();
    }
}
