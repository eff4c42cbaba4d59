/*
 * Signals a failed snapshot deletion. It is built from a message, from a cause whose message is
 * reused, or from both. The message-and-code form calls the message-only super and then stores the
 * code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotDeleteException extends EMCVNXException {

    private static final long serialVersionUID = -6293255756135509779L;

    public EMCVNXSnapshotDeleteException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotDeleteException(Throwable cause) {
        // The cause must be non-null, because its message is read while building the superclass.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotDeleteException(
            String msg,
            String errorCode) {
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXSnapshotDeleteException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
