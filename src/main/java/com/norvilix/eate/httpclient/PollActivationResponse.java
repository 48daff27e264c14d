/*
 * Holds the uuid, code and token from the activation poll reply, ignoring other keys.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;
import lombok.Data;

import java.util.UUID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class PollActivationResponse {

    public UUID uuid;

    public String code;

    public String token;

}
