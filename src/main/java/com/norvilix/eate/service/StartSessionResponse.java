package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;

import app.util.HashUtil;

import java.util.UUID;

/**
 * Extends Throwable, so an instance can be thrown and caught; equals and hashCode cover only the
 * five fields below, never the message or stack trace.
 */
public final class StartSessionResponse extends Throwable {
    // 0 means no code; 1..7 are the codes named in toString()
    public final int responseCode;
    public final UUID sessionId;
    public final ProductResponse productResponse;
    public final ServerResponse serverResponse;
    public final Boolean isTest;

    public StartSessionResponse(int responseCode, UUID sessionId, ProductResponse productResponse,
                                ServerResponse serverResponse, Boolean isTest) {
        this.responseCode = responseCode;
        this.sessionId = sessionId;
        this.productResponse = productResponse;
        this.serverResponse = serverResponse;
        this.isTest = isTest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StartSessionResponse)) {
            return false;
        }
        StartSessionResponse other = (StartSessionResponse) o;
        // Null-safe comparison: two null isTest values count as equal, and null never equals TRUE
        // or FALSE.
        if (isTest == null ? other.isTest != null : !isTest.equals(other.isTest)) {
            return false;
        }
        if (responseCode != other.responseCode) {
            return false;
        }
        if (sessionId == null ? other.sessionId != null : !sessionId.equals(other.sessionId)) {
            return false;
        }
        if (productResponse == null ? other.productResponse != null : !productResponse.equals(other.productResponse)) {
            return false;
        }
        if (serverResponse == null ? other.serverResponse != null : !serverResponse.equals(other.serverResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same field order as equals. A null field, or a responseCode of 0, adds 43 instead of its
        // own hash. With every field null and code 0 the result is 1244954382, which still fits in
        // an int.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (isTest == null ? 43 : isTest.hashCode());
        result = result * PRIME + (responseCode == 0 ? 43 : HashUtil.hash(responseCode));
        result = result * PRIME + (sessionId == null ? 43 : sessionId.hashCode());
        result = result * PRIME + (productResponse == null ? 43 : productResponse.hashCode());
        result = result * PRIME + (serverResponse == null ? 43 : serverResponse.hashCode());
        return result;
    }

    @Override
    public String toString() {
        String code;
        switch (responseCode) {
            case 1:
                code = "NEW_STARTED";
                break;
            case 2:
                code = "ATTACHED";
                break;
            case 3:
                code = "ALREADY_STARTED";
                break;
            case 4:
                code = "NO_ACTIVE";
                break;
            case 5:
                code = "STATION_BUSY";
                break;
            case 6:
                code = "NO_AVAILABLE_STATIONS";
                break;
            case 7:
                code = "CANNOT_CONNECT_TO_ANY_SERVER";
                break;
            // Any code outside 1..7, including 0, prints as the text "null".
            default:
                code = "null";
                break;
        }
        return "StartSessionResponse(responseCode=" + code + ", sessionId=" + sessionId
                + ", productResponse=" + productResponse + ", serverResponse=" + serverResponse
                + ", isTest=" + isTest + ")";
    }
}
