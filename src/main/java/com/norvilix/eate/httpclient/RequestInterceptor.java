package com.norvilix.eate.httpclient;

import C2.q_2;
import C2.v_2;

import N0.V_2;

import java.io.IOException;
import java.net.ProtocolException;

import o2.A_2;
import o2.B_2;
import o2.D_2;
import o2.o_2;
import o2.r_2;
import o2.z_2;

import s2.l_2;

/**
 * One class with behaviour chosen by kind: 0, 1 and 2 as below, and any other value performs the
 * exchange itself.
 */
public final class RequestInterceptor implements r_2 {

    public final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final B_2 a(t2.d_2 chain) throws IOException {
        switch (this.kind) {
            case 0: {
                // adds the default headers
                C.f request = chain.e.e();
                request.p("Accept", "application/json");
                request.p("User-Agent", "eae");
                return chain.b(request.c());
            }
            case 1: {
                // maps error status codes to exceptions
                B_2 response = chain.b(chain.e);
                // 401 is tested first so it gets the narrower type. Every status of 400 or more
                // throws, and only codes under 400 are returned.
                if (response.h == 401) {
                    throw new UnauthorizedException(response);
                } else if (response.h > 399) {
                    throw new ApiException(response);
                }
                return response;
            }
            case 2: {
                // retries on I/O failures, 15 seconds apart, then makes one last attempt
                h1.a request = chain.e;
                int cnt = 0;
                B_2 notnull = null;
                // Allows up to 20 failed attempts, each followed by a 15 s sleep. That is up to
                // 300 s before the 21st call, whose exception is not caught.
                while (notnull == null && cnt < 20) {
                    try {
                        notnull = chain.b(request);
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
                    notnull = chain.b(request);
                }
                return notnull;
            }
            default: {
                // writes the request and reads the response on the connection
                n1.h_2 transmitter = chain.d;
                e2.c_2.b(transmitter);
                s2.i_2 call = (s2.i_2) transmitter.b;
                t2.b exchange = (t2.b) transmitter.e;
                final l_2 connection = (l_2) transmitter.a;
                h1.a request = chain.e;
                // Taken before the headers are written, and stored with the receive time on every
                // response built below.
                long sentRequestMillis = System.currentTimeMillis();
                boolean invokeStartEvent = true;

                IOException sendRequestException = null;
                A_2 responseBuilder = null;

                try {
                    e2.c_2.e(call, "call");

                    try {
                        exchange.h(request);
                    } catch (IOException e) {
                        transmitter.e(e);
                        throw e;
                    }

                    z_2 requestBody = null;
                    if (V_2.k((String) request.c)) {
                        requestBody = (z_2) request.e;
                    }
                    if (requestBody != null) {
                        // With Expect: 100-continue the body waits for the server's answer. A
                        // non-null builder afterwards means a final response came first, and the
                        // body is skipped.
                        if ("100-continue".equalsIgnoreCase(((o_2) request.d).a("Expect"))) {
                            try {
                                exchange.e();
                            } catch (IOException e) {
                                transmitter.e(e);
                                throw e;
                            }

                            responseBuilder = transmitter.d(true);

                            e2.c_2.e(call, "call");
                            invokeStartEvent = false;
                        }

                        if (responseBuilder == null) {
                            long requestContentLength = requestBody.a();
                            v_2 requestBodyOut = exchange.d(request, requestContentLength);
                            s2.c_2 countingSink = new s2.c_2(transmitter, requestBodyOut, requestContentLength);
                            q_2 bufferedRequestBody = new q_2(countingSink);
                            requestBody.c(bufferedRequestBody);
                            bufferedRequestBody.close();
                        } else {
                            call.k(transmitter, true, false, null);
                            if (connection.g == null) {
                                exchange.g().k();
                            }
                        }
                    } else {
                        call.k(transmitter, true, false, null);
                    }

                    try {
                        exchange.c();
                    } catch (IOException e) {
                        transmitter.e(e);
                        throw e;
                    }
                } catch (IOException e) {
                    // v2.a, or transmitter.c being false, ends the call at once. Otherwise the
                    // send failure is kept and a response read is still attempted.
                    if (e instanceof v2.a) {
                        throw e;
                    }

                    if (!transmitter.c) {
                        throw e;
                    }

                    sendRequestException = e;
                }

                IOException readException;
                readResponse:
                {
                    // A builder already obtained on the 100-continue path is reused instead of
                    // reading again.
                    if (responseBuilder == null) {
                        try {
                            responseBuilder = transmitter.d(false);
                            e2.c_2.b(responseBuilder);
                            if (invokeStartEvent) {
                                e2.c_2.e(call, "call");
                                invokeStartEvent = false;
                            }
                        } catch (IOException e) {
                            readException = e;
                            break readResponse;
                        }
                    }
                    B_2 response;
                    int code;
                    try {
                        responseBuilder.a = (h1.a) request;
                        responseBuilder.e = connection.e;
                        responseBuilder.k = sentRequestMillis;
                        responseBuilder.l = System.currentTimeMillis();
                        response = responseBuilder.a();
                        code = response.h;
                        // 100 and 102 to 199 are interim: the response is dropped and one more is
                        // read. 101 falls outside this range and is returned as is.
                        if (code == 100 || 102 <= code && code < 200) {
                            responseBuilder = transmitter.d(false);
                            e2.c_2.b(responseBuilder);
                            if (invokeStartEvent) {
                                e2.c_2.e(call, "call");
                                invokeStartEvent = false;
                            }

                            responseBuilder.a = (h1.a) request;
                            responseBuilder.e = connection.e;
                            responseBuilder.k = sentRequestMillis;
                            responseBuilder.l = System.currentTimeMillis();
                            response = responseBuilder.a();
                            code = response.h;
                        }

                        e2.c_2.e(call, "call");
                        responseBuilder = response.j();
                        responseBuilder.g = transmitter.c(response);

                        response = responseBuilder.a();
                        // Connection: close on either the request or the response leads to
                        // exchange.g().k().
                        if ("close".equalsIgnoreCase(((o_2) response.e.d).a("Connection")) || "close".equalsIgnoreCase(B_2.e("Connection", response))) {
                            exchange.g().k();
                        }
                    } catch (IOException e) {
                        readException = e;
                        break readResponse;
                    }

                    // 204 and 205 may not carry a body. An unknown length (-1) or 0 passes, while
                    // a positive one becomes a ProtocolException such as "HTTP 204 had non-zero
                    // Content-Length: 12".
                    if (code != 204 && code != 205) {
                        return (B_2) response;
                    }

                    D_2 responseBody = response.k;
                    long contentLength = responseBody != null ? responseBody.e() : -1L;
                    if (contentLength <= (long) 0) {
                        return (B_2) response;
                    }

                    try {
                        StringBuilder message = new StringBuilder();
                        message = message.append("HTTP ");
                        message = message.append(code);
                        message = message.append(" had non-zero Content-Length: ");
                        message = message.append(responseBody != null ? responseBody.e() : null);
                        throw new ProtocolException(message.toString());
                    } catch (IOException e) {
                        readException = e;
                    }
                }

                // A send failure takes precedence. The read failure is handed to w2.c_2.b with it
                // instead of being thrown.
                if (sendRequestException != null) {
                    w2.c_2.b(sendRequestException, readException);
                    throw sendRequestException;
                }
                throw readException;
            }
        }
    }
}
