/*
 * Session reply whose uuid is its only field; other JSON properties are ignored.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import androidx.annotation.Keep;

import java.util.UUID;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class SessionResponse {
    public UUID uuid;
}
