/*
 * Defines an XSBException subtype for an identity key that does not exist.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityKeyDoesNotExistException extends XSBException {

    private static final long serialVersionUID = -5894283312552299564L;

    public IdentityKeyDoesNotExistException() {

    }

    /**
     * The single parameter given to setParams is the cause object itself, not the message; the
     * message-only constructor sets no params.
     */
    public IdentityKeyDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
        super.setParams(new Object[] { cause });
    }

    public IdentityKeyDoesNotExistException(String message) {
        super(message);
    }

}
