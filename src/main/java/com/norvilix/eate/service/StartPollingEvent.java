package com.norvilix.eate.service;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StartPollingEvent {
    public final int pollingId;
    public Boolean needStart;
    public UUID activationId;
    public String code;
}
