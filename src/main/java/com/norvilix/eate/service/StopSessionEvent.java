package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.NorvilixApi;

import java.util.UUID;

import lombok.Value;

@Value
public class StopSessionEvent {
    public UUID sessionId;
    public NorvilixApi restClient;
}
