/*
 * Reply holding a list of SessionResponse entries; unknown JSON properties are ignored.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import androidx.annotation.Keep;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class SessionsResponse {
    List<SessionResponse> sessions;
}
