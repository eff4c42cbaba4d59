package com.seldevel.ecx.serviceprovider.common.audit.logger;

import java.util.Optional;

/**
 * The interface across all possible LogSessionManager implementations.
 *
 */
public interface LogSessionManager {

    /**
     * Gets the LogSession for the given session ID.
     *
     * @param appSession
     * @return the LogSession, if any
     */
    Optional<LogSession> getLogSession(final String appSession);

    /**
     * Gets the LogSession without a session ID.
     *
     * @return the LogSession, if any
     */
    default Optional<LogSession> getLogSessionWithoutSessionId() {
        // The null session ID is passed straight through, so getLogSession implementations must
        // accept null as meaning "no session".
        return getLogSession(null);
    }
}
