package com.seldevel.ecx.serviceprovider.common.audit.logger.http;

/**
 * Defines details of an auditable resource to which an auditable operation
 * occurs upon.
 *
 */
@FunctionalInterface
public interface AuditResource {

    /**
     * The single abstract method lets callers supply a resource as a lambda returning its display
     * name.
     */
    String getDisplayName();
}
