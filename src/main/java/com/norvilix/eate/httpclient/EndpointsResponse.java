/*
 * Jackson-mapped envelope holding a message string and a list of endpoint records. Unknown JSON
 * properties are ignored, and equals and hashCode compare both fields with null treated as equal
 * only to null.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;

import java.util.List;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndpointsResponse {

    public boolean canEqual(Object other) {
        return other instanceof EndpointsResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EndpointsResponse)) {
            return false;
        }
        EndpointsResponse other = (EndpointsResponse) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String this_message = getMessage();
        String other_message = other.getMessage();
        if (this_message == null ? other_message != null : !this_message.equals(other_message)) {
            return false;
        }
        List<EndpointResponse> this_endpoints = getEndpoints();
        List<EndpointResponse> other_endpoints = other.getEndpoints();
        // List.equals compares elements pairwise in order using EndpointResponse.equals, so the
        // same endpoints in a different order are not equal.
        if (this_endpoints == null ? other_endpoints != null : !this_endpoints.equals(other_endpoints)) {
            return false;
        }
        return true;
    }

    public List<EndpointResponse> getEndpoints() {
        return this.endpoints;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public int hashCode() {
        int i;
        String $message = getMessage();
        // Both fields null gives (43+59)*59+43 = 6061; a present field contributes its own hash
        // instead of 43.
        int result2 = ($message == null ? 43 : $message.hashCode()) + 59;
        List<EndpointResponse> $endpoints = getEndpoints();
        int i2 = result2 * 59;
        if ($endpoints != null) {
            i = $endpoints.hashCode();
        } else {
            i = 43;
        }
        return i2 + i;
    }

    public void setEndpoints(List<EndpointResponse> endpoints) {
        this.endpoints = endpoints;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String toString() {
        return "EndpointsResponse(message=" + getMessage() + ", endpoints=" + getEndpoints() + ")";
    }

    /**
     * Left null when the JSON has no "endpoints" key, so callers must check before iterating.
     */
    public List<EndpointResponse> endpoints;

    public String message;
}
