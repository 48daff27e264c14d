package com.norvilix.eate.service;

import lombok.Value;

@Value
public class StoppedSessionEvent {
}
