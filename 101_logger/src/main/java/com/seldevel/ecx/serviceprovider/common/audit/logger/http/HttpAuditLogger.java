package com.seldevel.ecx.serviceprovider.common.audit.logger.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Defines an audit logger for HTTP API calls.
 *
 */
public interface HttpAuditLogger {
    
    /**
     * Save a plain audit message for the given operation in the given session.
     *
     * @param operation
     * @param message
     * @param sessionId
     */
    void logAuditMessage(final String operation, final String message, final String sessionId);

    /**
     * Save an audit message from its ID (whether integral or mnemonic) along
     * with its parameters.
     *
     * @param operation
     * @param messageKey
     * @param messageParameters
     */
    void logByKeyWithParameterList(final Operation operation, final String messageKey,
        final List<Object> messageParameters);

    /**
     * Save an audit message from its ID (whether integral or mnemonic) along
     * with its parameters.
     *
     * @param operation
     * @param messageKey
     * @param messageParameters
     */
    default void logByKeyWithParameters(final Operation operation, final String messageKey,
        final Object... messageParameters) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so implementations
        // must not add or remove parameters.
        logByKeyWithParameterList(operation, messageKey, Arrays.asList(messageParameters));
    }

    /**
     * Save an audit message from just its message ID (whether integral or
     * mnemonic).
     * 
     * @param operation 
     * @param messageKey
     */
    default void logByKey(final Operation operation, final String messageKey) {
        // An empty, immutable list is passed rather than null, so implementations can always
        // iterate the parameters.
        logByKeyWithParameterList(operation, messageKey, Collections.emptyList());
    }

    //
    // Enum variants
    // 

    /**
     * Save an audit message from its ID (whether integral or mnemonic) along
     * with its parameters.
     *
     * @param operation
     * @param messageKey
     * @param messageParameters
     */
    default void logByKeyWithParameterList(final Operation operation, final Enum<?> messageKey,
        final List<Object> messageParameters) {
        // The key logged is the constant's name(), so renaming an enum constant changes the
        // message ID that is recorded.
        logByKeyWithParameterList(operation, toKey(messageKey), messageParameters);
    }

    /**
     * A null enum gives a null key, which is passed on to the implementation unchanged rather than
     * rejected here.
     */
    default String toKey(final Enum<?> messageKey) {
        return messageKey == null
            ? null
            : messageKey.name();
    }
    
    /**
     * Save an audit message from its ID (whether integral or mnemonic) along
     * with its parameters.
     *
     * @param operation
     * @param messageKey
     * @param messageParameters
     */
    default void logByKeyWithParameters(final Operation operation, final Enum<?> messageKey,
        final Object... messageParameters) {
        // Same fixed-size, array-backed list as the String-key variant.
        logByKeyWithParameterList(operation, toKey(messageKey), Arrays.asList(messageParameters));
    }

    /**
     * Save an audit message from just its message ID (whether integral or
     * mnemonic).
     * 
     * @param operation
     * @param messageKey
     */
    default void logByKey(final Operation operation, final Enum<?> messageKey) {
        logByKeyWithParameterList(operation, toKey(messageKey), Collections.emptyList());
    }


}
