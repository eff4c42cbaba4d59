/*
 * Declares audit logging of a keyed message with parameters against a resource.
 */
package com.seldevel.ecx.serviceprovider.common.audit.logger.system;

public interface SystemAuditLogger {

    void log(String resource, String key, Object... parameters);
}
