/*
 * Base unchecked-or-checked type as defined by XSBException for failures in the association
 * repository layer; it keeps the usual three constructor forms.
 */
package com.seldevel.ecx.resource.association.repository.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class AssociationRepositoryException extends XSBException {
    private static final long serialVersionUID = -230967548992453573L;

    public AssociationRepositoryException() {
        super();
    }

    public AssociationRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public AssociationRepositoryException(String message) {
        super(message);
    }
}
