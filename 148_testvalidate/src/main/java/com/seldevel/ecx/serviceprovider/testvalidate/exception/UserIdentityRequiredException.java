/*
 * Signals that a user identity is required, as an XSBException whose constructors pass message and
 * cause through unchanged.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class UserIdentityRequiredException extends XSBException {

    private static final long serialVersionUID = 8330652791928007348L;

    public UserIdentityRequiredException() {
        super();

    }

    public UserIdentityRequiredException(String message, Throwable cause) {
        super(message, cause);

    }

    public UserIdentityRequiredException(String message) {
        super(message);

    }
}
