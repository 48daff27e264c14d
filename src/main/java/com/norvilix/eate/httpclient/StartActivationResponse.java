/*
 * Activation start reply in which the JSON key uuid fills activationId, code is read as is, and
 * unknown properties are ignored.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import androidx.annotation.Keep;

import java.util.UUID;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class StartActivationResponse {
    @JsonProperty("uuid")
    public UUID activationId;
    public String code;
}
