package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointStat;
import g1.u_2;

import java.util.function.Predicate;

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
                    var method = (g1.b) object;
                    var member = (g1.i_2) method.a;
                    // Single-String-argument creators pass only in PROPERTIES mode
                    if (
                        member.h.getParameterCount() == 1 &&
                        member.x(0) == String.class &&
                        method.b != N0.j_2.PROPERTIES
                    ) return false;
                    else return true;
                }
            default:
                {
                    var invocation = (u_2) object;
                    if (invocation.a() || invocation.B()) return false;
                    else return true;
                }
        }
    }
}
