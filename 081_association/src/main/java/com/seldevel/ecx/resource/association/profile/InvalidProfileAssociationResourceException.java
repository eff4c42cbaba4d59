/*
 * Signals that a profile association resource cannot be processed, for example when its metadata
 * path is empty; it adds nothing to XSBException beyond its type.
 */
package com.seldevel.ecx.resource.association.profile;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidProfileAssociationResourceException extends XSBException {

    private static final long serialVersionUID = 1L;

    public InvalidProfileAssociationResourceException() {
    }

    public InvalidProfileAssociationResourceException(String msg, Throwable reason) {
        super(msg, reason);
    }

    public InvalidProfileAssociationResourceException(String msg) {
        super(msg);
    }

}
