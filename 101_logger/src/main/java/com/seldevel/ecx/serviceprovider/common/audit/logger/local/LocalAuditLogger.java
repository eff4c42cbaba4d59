/*
 * Declares local audit logging of a message against a resource, with the operation given either as
 * free text or as an Operation constant.
 */
package com.seldevel.ecx.serviceprovider.common.audit.logger.local;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;

/**
 * Defines methods for logging audit messages locally.
 *
 */
public interface LocalAuditLogger {

    void log(String resource, String operation, String message);
    
    void log(String resource, Operation operation, String message);
}
