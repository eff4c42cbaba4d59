/*
 * Signals a failed snapshot stop. It is built from a message, from a cause whose message is
 * reused, or from both. The message-and-code form calls the message-only super and then stores the
 * code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotStopException extends EMCVNXException {

    private static final long serialVersionUID = -3519252083753838385L;

    public EMCVNXSnapshotStopException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotStopException(Throwable cause) {
        // The cause must be non-null, because its message is read while building the superclass.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotStopException(
            String msg,
            String errorCode) {
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXSnapshotStopException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
