package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonProperty;

import androidx.annotation.Keep;

import lombok.Data;
import lombok.Setter;

@Data
@Keep
public class RenewProxyTokenParams
{
    /**
     * The field and its setter both carry the key proxy_token, not the Java name.
     */
    @JsonProperty("proxy_token")
    @Setter // Lombok copies @JsonProperty from the field onto the setter
    public String proxyToken;
}
