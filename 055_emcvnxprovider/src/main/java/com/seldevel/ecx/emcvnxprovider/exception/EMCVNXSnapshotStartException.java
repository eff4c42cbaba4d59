/*
 * Signals a failed snapshot start. It is built from a message, from a cause whose message is
 * reused, or from both. The message-and-code form calls the message-only super and then stores the
 * code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotStartException extends EMCVNXException {

    private static final long serialVersionUID = 7254593000441634583L;

    public EMCVNXSnapshotStartException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotStartException(Throwable cause) {
        // The cause must be non-null, because its message is read while building the superclass.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotStartException(
            String msg,
            String errorCode) {
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXSnapshotStartException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
