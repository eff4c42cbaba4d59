/*
 * Gives an audit resource whose identity is unknown, naming it in its display text only by an
 * optional type.
 */
package com.seldevel.ecx.serviceprovider.common.audit.logger.http;

import java.util.Objects;

/**
 * Represents an unknown audit resource.
 *
 */
public class UnknownAuditResource implements AuditResource {

    private final String type;

    /**
     * A null type throws NullPointerException here.
     */
    protected UnknownAuditResource(final String type) {
        this.type = Objects.requireNonNull(type);
    }

    public static UnknownAuditResource ofType(final String type) {
        return new UnknownAuditResource(type);
    }

    public static UnknownAuditResource untyped() {
        return new UnknownAuditResource("");
    }

    @Override
    public String getDisplayName() {
        // For example, ofType("file") gives "unknown file resource".
        return "unknown " + type + " resource";
    }

}
