/*
 * Enumerates the auditable operations, each carrying a display name and a message key;
 * HttpAuditLogger methods take one as the operation of a message, and LocalAuditLogger accepts one
 * in place of free text.
 */
package com.seldevel.ecx.serviceprovider.common.audit.logger.http;

/**
 * Defines a list of auditable operations.
 *
 */
public enum Operation {

    ACTION("Action", "AUDIT_OPERATION_ACTION"),
    RETRIEVE("Retrieve", "AUDIT_OPERATION_RETRIEVE"),
    RETRIEVE_ALL("Retrieve all", "AUDIT_OPERATION_RETRIEVE_ALL"),
    UPDATE("Update", "AUDIT_OPERATION_UPDATE"),
    DELETE("Delete", "AUDIT_OPERATION_DELETE"),
    RBAC("RBAC", "AUDIT_OPERATION_RBAC"),
    CREATE("Create", "AUDIT_OPERATION_CREATE"),
    REGISTER("Register", "AUDIT_OPERATION_REGISTER"),
    UNREGISTER("Unregister", "AUDIT_OPERATION_UNREGISTER"),
    INSTALL("Install", "AUDIT_OPERATION_INSTALL"),
    UNINSTALL("Uninstall", "AUDIT_OPERATION_UNINSTALL"),
    SYSTEM("System", "AUDIT_OPERATION_SYSTEM"),

    HTTP_GET("GET", "AUDIT_OPERATION_HTTP_GET"),
    HTTP_POST("POST", "AUDIT_OPERATION_HTTP_POST"),
    HTTP_PUT("PUT", "AUDIT_OPERATION_HTTP_PUT"),
    HTTP_DELETE("DELETE", "AUDIT_OPERATION_HTTP_DELETE"),

    UNKNOWN("UNKNOWN", "AUDIT_OPERATION_UNKNOWN"),
    ;

    private final String name;
    /**
     * Each key is AUDIT_OPERATION_ followed by the constant name, e.g. HTTP_GET has
     * AUDIT_OPERATION_HTTP_GET.
     */
    private final String key;

    private Operation(final String name, final String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
    
    /**
     * Returns the display name, so string concatenation shows "Retrieve all" for RETRIEVE_ALL,
     * while name() and valueOf keep using the constant name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
