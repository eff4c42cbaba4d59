/*
 * Signals that a snapshot was not found. It can carry a message, a cause or both, and it has no
 * error-code constructor. The no-argument form uses the fully qualified class name as its message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = 4809665393767276943L;

    public EMCVNXSnapshotNotFoundException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotNotFoundException(Throwable cause) {
        // The cause must be non-null, because its message is read first.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotNotFoundException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }

    public EMCVNXSnapshotNotFoundException() {
        // Gives a non-empty default message, so handlers that print only the message still show
        // the exception type.
        super(EMCVNXSnapshotNotFoundException.class.getName());
    }
}
