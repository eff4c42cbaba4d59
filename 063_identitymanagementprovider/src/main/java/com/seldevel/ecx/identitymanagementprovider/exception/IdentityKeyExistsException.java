/*
 * Defines an XSBException subtype for an identity key that already exists.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityKeyExistsException extends XSBException {

    private static final long serialVersionUID = 4509075877001909410L;

    public IdentityKeyExistsException() {

    }

    /**
     * The cause, not the message, becomes the single parameter passed to setParams; the
     * message-only constructor sets no params.
     */
    public IdentityKeyExistsException(String message, Throwable cause) {
        super(message, cause);
        super.setParams(new Object[] { cause });
    }

    public IdentityKeyExistsException(String message) {
        super(message);
    }

}
