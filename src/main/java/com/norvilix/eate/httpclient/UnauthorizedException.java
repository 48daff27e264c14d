package com.norvilix.eate.httpclient;

import o2.B_2;

/**
 * This is a subclass of ApiException, so catch it first when both are handled.
 */
public final class UnauthorizedException extends ApiException {
    public UnauthorizedException(B_2 response) {
        super(response);
    }
}
