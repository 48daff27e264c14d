package com.norvilix.eate.httpclient;

import okhttp3.Response;

/**
 * This is a subclass of ApiException, so catch it first when both are handled.
 */
public final class UnauthorizedException extends ApiException {
    public UnauthorizedException(Response response) {
        super(response);
    }
}
