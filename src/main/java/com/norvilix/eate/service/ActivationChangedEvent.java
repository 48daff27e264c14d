package com.norvilix.eate.service;

import lombok.Value;

/**
 * The event is immutable, and authorized is boxed, so it may be null as well as true or false.
 */
@Value
public class ActivationChangedEvent {
    public String code;
    public Boolean authorized;
}
