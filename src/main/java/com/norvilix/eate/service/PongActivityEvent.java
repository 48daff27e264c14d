package com.norvilix.eate.service;

import lombok.Value;

/**
 * Carries no data, so all instances are equal and only the type matters.
 */
@Value
public class PongActivityEvent {

}
