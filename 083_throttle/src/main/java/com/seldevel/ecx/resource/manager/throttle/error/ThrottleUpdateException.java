package com.seldevel.ecx.resource.manager.throttle.error;

/**
 * Thrown when a general failure occurs sometime during a throttle update
 * operation.
 * 
 *
 */
public class ThrottleUpdateException extends ThrottleManagerException {

    /**
     * Wraps any DynamicThrottler.updateThrottles failure other than a missing site, keeping the
     * original exception as cause.
     */
    private static final long serialVersionUID = 1L;

    public ThrottleUpdateException() {
        super();
    }

    public ThrottleUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ThrottleUpdateException(String message) {
        super(message);
    }

}
