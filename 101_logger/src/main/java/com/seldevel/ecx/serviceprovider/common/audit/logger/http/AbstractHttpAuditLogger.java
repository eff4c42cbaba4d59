package com.seldevel.ecx.serviceprovider.common.audit.logger.http;

import java.util.Objects;

public abstract class AbstractHttpAuditLogger implements HttpAuditLogger {

    /**
     * Require that the stated value is actually set.
     *
     * @param value The value in question
     * @param errorMessage Error message if stated value isn't set
     */
    protected static final void requirePopulated(final String value, final String errorMessage) {
        // A null value throws NullPointerException rather than the given error; only the empty
        // string reaches IllegalArgumentException. Whitespace-only text passes.
        if(Objects.requireNonNull(value).isEmpty())
            throw new IllegalArgumentException(errorMessage);
    }
}
