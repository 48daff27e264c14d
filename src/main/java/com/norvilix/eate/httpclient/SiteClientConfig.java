package com.norvilix.eate.httpclient;

import java.util.ArrayList;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Same setup as ServiceFactory but with the site base URL and HEADERS logging instead of BASIC.
 */
public abstract class SiteClientConfig {

    public static final Object[] LOCK = new Object[0];
    public static final Retrofit.Builder siteRetrofitBuilder;
    public static final HttpLoggingInterceptor siteJsonConfig;

    static {
        // Set base URL and add converter factory:
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(System.getProperty("site.baseUrl", "https://platform.example"));
        builder.addConverterFactory(JacksonConverterFactory.create());
        builder.callbackExecutor(ServiceFactory.MAIN_THREAD);
        siteRetrofitBuilder = builder;
        HttpLoggingInterceptor config = new HttpLoggingInterceptor();
        config.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        siteJsonConfig = config;
    }

}
