package com.norvilix.eate.httpclient;

import K2.V_2;

import Y0.v_2;

import java.util.ArrayList;

/**
 * Same setup as ServiceFactory but with the site base URL and config.b set to 3 instead of 2.
 */
public abstract class SiteClientConfig {

    public static final Object[] LOCK = new Object[0];
    public static final V_2 siteRetrofitBuilder;
    public static final B2.b siteJsonConfig;

    static {
        // Set base URL and add converter factory:
        V_2 builder = new V_2(0);
        builder.a("https://platform.example");
        L2.a converter = new L2.a(new v_2(), L2.a.c);
        ((ArrayList) builder.c).add(converter);
        siteRetrofitBuilder = builder;
        B2.b config = new B2.b();
        config.b = 3;
        siteJsonConfig = config;
    }

}
