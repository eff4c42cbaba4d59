/*
 * Signals that a busy proxy could not be updated during registration. forHost builds one that
 * carries the hostname as its only parameter, and the other constructors set a message and an
 * optional cause.
 */
package com.seldevel.ecx.vadp.common.error.register;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The exception indicating that the system was unable to
 * update a busy proxy during registration
 *
 */
public class CannotUpdateBusyProxyOnRegistrationException extends XSBException {
    private static final long serialVersionUID = -6735526958925233610L;

    public CannotUpdateBusyProxyOnRegistrationException() {
        super();
    }
    
    /**
     * Uses the no-arg constructor, so no message is set; the hostname goes only through setParams,
     * as a one-element array.
     */
    public static CannotUpdateBusyProxyOnRegistrationException forHost(String hostname) {
        CannotUpdateBusyProxyOnRegistrationException exception = new CannotUpdateBusyProxyOnRegistrationException();
        exception.setParams(new Object[] { hostname });
        return exception;
    }

    public CannotUpdateBusyProxyOnRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotUpdateBusyProxyOnRegistrationException(String message) {
        super(message);
    }

}
