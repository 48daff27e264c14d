package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointStat;

import java.util.function.IntFunction;

/**
 * Array generator for toArray on EndpointStat streams; a negative size throws
 * NegativeArraySizeException.
 */
public final class ConnectionArrayFactory implements IntFunction {

    @Override
    public final Object apply(int size) {
        return new EndpointStat[size];
    }

}
