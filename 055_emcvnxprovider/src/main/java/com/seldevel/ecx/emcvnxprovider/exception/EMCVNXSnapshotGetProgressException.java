/*
 * Signals a failure while reading snapshot progress. It is built from a message, from a cause
 * whose message is reused, or from both. The message-and-code form calls the message-only super
 * and then stores the code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotGetProgressException extends EMCVNXException {

    private static final long serialVersionUID = -768379946450045448L;

    public EMCVNXSnapshotGetProgressException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotGetProgressException(Throwable cause) {
        // The cause must be non-null, because its message is read while building the superclass.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotGetProgressException(
            String msg,
            String errorCode) {
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXSnapshotGetProgressException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
