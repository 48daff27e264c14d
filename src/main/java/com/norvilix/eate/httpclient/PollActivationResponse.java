package com.norvilix.eate.httpclient;

import N0.x_2;
import lombok.Data;

import java.util.UUID;

@Data
@x_2(ignoreUnknown = true)
@c.a
public class PollActivationResponse {

    public UUID uuid;

    public String code;

    public String token;

}
