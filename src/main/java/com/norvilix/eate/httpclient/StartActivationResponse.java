package com.norvilix.eate.httpclient;

import N0.FieldName;
import N0.IgnoreUnknownProperties;

import c.MarkerAnnotation;

import java.util.UUID;

import lombok.Data;

@Data
@IgnoreUnknownProperties(ignoreUnknown = true)
@MarkerAnnotation
public class StartActivationResponse {
    /**
     * The response's "uuid" property is stored under the name activationId.
     */
    @FieldName("uuid")
    public UUID activationId;
    public String code;
}
