package com.norvilix.eate.httpclient;

import N0.IgnoreUnknownProperties;

import c.MarkerAnnotation;

import java.util.UUID;

import lombok.Data;

@Data
@IgnoreUnknownProperties(ignoreUnknown = true)
@MarkerAnnotation
public class SessionResponse {
    /**
     * Only the session id is kept from the response.
     */
    public UUID uuid;
}
