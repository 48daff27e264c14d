package com.norvilix.eate.httpclient;

import N0.IgnoreUnknownProperties;

import c.MarkerAnnotation;

import java.util.List;

import lombok.Data;

@Data
@IgnoreUnknownProperties(ignoreUnknown = true)
@MarkerAnnotation
public class SessionsResponse {
    /**
     * Package-private field; access goes through the getter and setter that lombok generates.
     */
    List<SessionResponse> sessions;
}
