/*
 * Request body holding a single abort comment, serialized under the JSON key abort_comment.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonProperty;

import androidx.annotation.Keep;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Keep
@Data
public class SessionAbortRequest {
    @JsonProperty("abort_comment")
    final String abortComment;
}
