/*
 * Defines an XSBException subtype for an identity user that does not exist.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityUserDoesNotExistException extends XSBException {

    private static final long serialVersionUID = 5281078264795405762L;

    public IdentityUserDoesNotExistException() {

    }

    /**
     * The cause object, not the message, is the single parameter passed to setParams; the
     * message-only constructor sets no params.
     */
    public IdentityUserDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
        super.setParams(new Object[] { cause });
    }

    public IdentityUserDoesNotExistException(String message) {
        super(message);
    }

}
