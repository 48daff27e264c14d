package com.norvilix.eate.httpclient;

import java.io.IOException;

import okhttp3.Response;

/**
 * No message is passed to IOException, so toString is what shows the response.
 */
public class ApiException extends IOException {

    public final Response response;

    public ApiException(Response response) {
        this.response = response;
    }

    @Override
    public final boolean equals(Object o) {
        // super.equals and super.hashCode are Object's identity versions, so two distinct
        // exceptions are never equal, even with the same response.
        if (o == this) return true;
        if (!(o instanceof ApiException)) return false;
        final ApiException other = (ApiException) o;
        if (!super.equals(o)) return false;
        final Object this$response = this.response;
        final Object other$response = other.response;
        if (this$response == null ? other$response != null : !this$response.equals(other$response))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        final Object $response = this.response;
        result = result * 59 + ($response == null ? 43 : $response.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "ApiException(response=" + this.response + ")";
    }
}
