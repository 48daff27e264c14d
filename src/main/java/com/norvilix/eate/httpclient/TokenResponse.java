package com.norvilix.eate.httpclient;

import N0.FieldName;
import N0.IgnoreUnknownProperties;

import c.MarkerAnnotation;

import java.util.List;

import lombok.Data;

@Data
@IgnoreUnknownProperties(ignoreUnknown = true)
@MarkerAnnotation
public class TokenResponse {
	/**
	 * These three fields carry no name annotation, unlike clientId and clientRoles, which are
	 * mapped from snake_case names.
	 */
	public String proxyToken;
	public String verificationStatus;
	public String message;
	@FieldName("client_id")
	public String clientId;
	@FieldName("client_roles")
	public List<String> clientRoles;
}
