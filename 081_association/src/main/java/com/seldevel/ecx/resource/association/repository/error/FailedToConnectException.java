/*
 * Repository error for a failed connection, passing each constructor straight to its parent.
 */
package com.seldevel.ecx.resource.association.repository.error;

public class FailedToConnectException extends AssociationRepositoryException {
    private static final long serialVersionUID = 4710854634949286012L;

    public FailedToConnectException() {
        super();
    }

    public FailedToConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public FailedToConnectException(String message) {
        super(message);
    }
}
