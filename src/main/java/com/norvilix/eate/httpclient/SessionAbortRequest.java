package com.norvilix.eate.httpclient;

import N0.FieldName;

import c.MarkerAnnotation;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Immutable request holding only the abort comment; lombok generates the constructor and
 * accessors.
 */
@AllArgsConstructor
@MarkerAnnotation
@Data
public class SessionAbortRequest {
    @FieldName("abort_comment")
    final String abortComment;
}
