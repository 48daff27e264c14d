package com.norvilix.eate.httpclient;

import okhttp3.Interceptor;
import okhttp3.Request;

import okhttp3.Response;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * One class with behaviour chosen by kind: 0, 1 and 2 as below, and any other value passes the
 * request on unchanged.
 */
public final class RequestInterceptor implements Interceptor {

    public final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        switch (this.kind) {
            case 0: {
                // adds the default headers
                Request.Builder request = chain.request().newBuilder();
                request.header("Accept", "application/json");
                request.header("User-Agent", "eae");
                return chain.proceed(request.build());
            }
            case 1: {
                // maps error status codes to exceptions
                Response response = chain.proceed(chain.request());
                // 401 is tested first so it gets the narrower type. Every status of 400 or more
                // throws, and only codes under 400 are returned.
                if (response.code() == 401) {
                    throw new UnauthorizedException(response);
                } else if (response.code() > 399) {
                    throw new ApiException(response);
                }
                return response;
            }
            case 2: {
                // retries on I/O failures, 15 seconds apart, then makes one last attempt
                Request request = chain.request();
                int cnt = 0;
                Response notnull = null;
                // Allows up to 20 failed attempts, each followed by a 15 s sleep. That is up to
                // 300 s before the 21st call, whose exception is not caught.
                while (notnull == null && cnt < 20) {
                    try {
                        notnull = chain.proceed(request);
                    } catch (ApiException apiException) {
                        throw apiException;
                    } catch (IOException e) {
                        cnt++;
                        try {
                            Thread.sleep(15000);
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
                if (notnull == null) {
                    notnull = chain.proceed(request);
                }
                return notnull;
            }
            default: {
                return chain.proceed(chain.request());
            }
        }
    }
}
