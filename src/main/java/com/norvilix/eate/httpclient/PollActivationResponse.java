package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.UUID;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class PollActivationResponse {

    public UUID uuid;

    public String code;

    public String token;

}
