package com.norvilix.eate.httpclient;

import N0.I_2;
import N0.x_2;
import lombok.Data;

@Data
@x_2(ignoreUnknown = true)
@c.a
public class MyWebAccountResponse {

    /**
     * The token is read as getLogin().getProxyToken().getProxyToken() through the Lombok getters.
     */
    Login login;

    @Data
    @x_2(ignoreUnknown = true)
    @c.a
    public static class Login {

        ProxyToken proxyToken;

        @Data
        @x_2(ignoreUnknown = true)
        @c.a
        public static class ProxyToken {

            @I_2("proxy_token")
            String proxyToken;

        }

    }

}
