/*
 * Signals an install failure during registration; the three constructors pass nothing, a message,
 * or a message and cause straight to XSBException.
 */
package com.seldevel.ecx.vadp.common.error.register;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The exception indicating that the install failed during registration.
 *
 */
public class InstallFailedOnRegistrationException extends XSBException {
    private static final long serialVersionUID = -6735526958925233610L;

    public InstallFailedOnRegistrationException() {
        super();
    }

    public InstallFailedOnRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InstallFailedOnRegistrationException(String message) {
        super(message);
    }

}
