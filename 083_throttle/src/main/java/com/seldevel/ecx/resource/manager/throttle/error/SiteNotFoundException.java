/*
 * Signals that no site record exists for a requested ID. It is a ThrottleManagerException, so
 * handlers of that base type also catch it, and DynamicThrottler rethrows it without wrapping.
 */
package com.seldevel.ecx.resource.manager.throttle.error;

/**
 * Thrown when a site does not exist.
 * 
 *
 */
public class SiteNotFoundException extends ThrottleManagerException {

    private static final long serialVersionUID = 1L;

    public SiteNotFoundException() {
        super();
    }

    public SiteNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public SiteNotFoundException(String message) {
        super(message);
    }

}
