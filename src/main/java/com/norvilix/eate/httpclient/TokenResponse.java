/*
 * Token reply in which client_id and client_roles map from snake_case keys, the other fields bind
 * under default naming, and unknown keys are ignored.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import androidx.annotation.Keep;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class TokenResponse {
	public String proxyToken;
	public String verificationStatus;
	public String message;
	@JsonProperty("client_id")
	public String clientId;
	@JsonProperty("client_roles")
	public List<String> clientRoles;
}
