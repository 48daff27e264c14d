package com.norvilix.eate.httpclient;

import N0.I_2;

import annotation.MarkerAnnotation;

import lombok.Data;
import lombok.Setter;

@Data
@MarkerAnnotation
public class RenewProxyTokenParams
{
    /**
     * The field and its setter both carry the key proxy_token, not the Java name.
     */
    @I_2("proxy_token")
    @Setter(onMethod_ = @I_2("proxy_token"))
    public String proxyToken;
}
