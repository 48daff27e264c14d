package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointStat;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.function.Predicate;
import com.fasterxml.jackson.databind.introspect.AnnotatedAndMetadata;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

/**
 * One class serves three predicates chosen by kind, and every kind other than 0 and 1 takes the
 * last branch.
 */
public final class ConnectionFilterPredicate implements Predicate {
    public final int kind;

    public ConnectionFilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object object) {
        switch(kind) {
            case 0:
                {
                    // Each branch casts its argument, so a wrong element type throws
                    // ClassCastException.
                    final var connection = (EndpointStat) object;
                    // Only connections with exactly six tries pass.
                    return connection.tries == 6;
                }
            case 1:
                {
                    var method = (AnnotatedAndMetadata) object;
                    var member = (AnnotatedMethod) method.annotated;
                    // Single-String-argument creators pass only in PROPERTIES mode
                    if (
                        member.getParameterCount() == 1 &&
                        member.getRawParameterType(0) == String.class &&
                        method.metadata != JsonCreator.Mode.PROPERTIES
                    ) return false;
                    else return true;
                }
            default:
                {
                    var invocation = (BeanPropertyDefinition) object;
                    if (invocation.couldDeserialize() || invocation.isExplicitlyIncluded()) return false;
                    else return true;
                }
        }
    }
}
