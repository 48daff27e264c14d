package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointResponse;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.parceler.Parcel;

/**
 * The no-args constructor is required because StartedSessionEvent$$Parcelable.read creates an
 * empty instance and then fills its fields.
 */
@Parcel
@Data
@NoArgsConstructor
public class StartedSessionEvent {
    String ip;
    Integer port;
    UUID sessionToken;
    UUID sessionId;

    public StartedSessionEvent(String ip, Integer port, UUID sessionToken, UUID sessionId) {
        this.ip = ip;
        this.port = port;
        this.sessionToken = sessionToken;
        this.sessionId = sessionId;
    }

    /**
     * The endpoint gives the address and the start event gives the session ids, so neither
     * argument may be null.
     */
    public StartedSessionEvent(StartSessionEvent pingSessionEvent, EndpointResponse endpointResponse) {
        this.ip = endpointResponse.ip;
        this.port = endpointResponse.port;
        this.sessionToken = pingSessionEvent.sessionToken;
        this.sessionId = pingSessionEvent.sessionId;
    }
}
