/*
 * Holds the nested login.proxyToken.proxy_token value from the web account JSON, ignoring unknown
 * keys at every level.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class MyWebAccountResponse {

    Login login;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Keep
    public static class Login {

        ProxyToken proxyToken;

        @Data
        @JsonIgnoreProperties(ignoreUnknown = true)
        @Keep
        public static class ProxyToken {

            /**
             * Only this innermost key is renamed. The login and proxyToken keys bind by their
             * field names.
             */
            @JsonProperty("proxy_token")
            String proxyToken;

        }

    }

}
