/*
 * Defines an XSBException subtype for an identity user that already exists.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityUserExistsException extends XSBException {

    private static final long serialVersionUID = 5441617849178049421L;

    public IdentityUserExistsException() {

    }

    /**
     * Passes the cause object as the single parameter to setParams; the message-only constructor
     * leaves params unset.
     */
    public IdentityUserExistsException(String message, Throwable cause) {
        super(message, cause);
        super.setParams(new Object[] { cause });
    }

    public IdentityUserExistsException(String message) {
        super(message);
    }

}
