package com.seldevel.ecx.serviceprovider.common.audit.logger;

import java.util.List;

/**
 * Represents a logging session within an application.
 * 
 */
public interface LogSession {

    /**
     * Save the given message as an audit message. The operation in this
     * instance is completely up to the implementer.
     * 
     * @param operation A high-level description of the user operation generating the log message
     * @param message The log message
     */
    void logAuditMessage(String operation, String message);

    /**
     * Save an audit message from its ID (whether integral or mnemonic) along
     * with its parameters.
     * 
     * @param operation A high-level description of the user operation generating the log message
     * @param messageKey The message ID
     * @param messageParameters The message parameters
     */
    void logKeyedAuditMessageWithParameters(String operation, String messageKey, List<Object> messageParameters);
}
