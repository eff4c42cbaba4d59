/*
 * Defines an XSBException subtype for failures loading an identity key, with parameter handling
 * matching the key-generation exception.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityKeyLoadException extends XSBException {

    private static final long serialVersionUID = -2566530168607361280L;

    public IdentityKeyLoadException() {

    }

    public IdentityKeyLoadException(String message, Throwable cause) {
        super(message, cause);
        // Falls back to the message when the cause is null, so the single parameter is never a
        // null cause; otherwise the cause object is passed.
        if (cause == null) {
            super.setParams(new Object[] { message });
        } else {
            super.setParams(new Object[] { cause });
        }
    }

    /**
     * The message-only form also passes the message as the single parameter.
     */
    public IdentityKeyLoadException(String message) {
        super(message);
        super.setParams(new Object[] { message });
    }

}
