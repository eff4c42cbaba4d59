/*
 * Signals a failed snapshot creation. It is built from a message, from a cause whose message is
 * reused, or from both. The message-and-code form calls the message-only super and then stores the
 * code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotCreateException extends EMCVNXException {

    private static final long serialVersionUID = -5713044513255128550L;

    public EMCVNXSnapshotCreateException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotCreateException(Throwable cause) {
        // The cause must be non-null, because its message is read while building the superclass.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotCreateException(
            String msg,
            String errorCode) {
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXSnapshotCreateException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
