/*
 * Signals a failed snapshot change. It is built from a message, from a cause whose message is
 * reused, or from both. The message-and-code constructor first builds a message-only exception and
 * then stores the code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSnapshotChangeException extends EMCVNXException {

    private static final long serialVersionUID = 5597923636217363037L;

    public EMCVNXSnapshotChangeException(String reason) {
        super(reason);
    }

    public EMCVNXSnapshotChangeException(Throwable cause) {
        // Dereferences cause before super runs, so the cause must be non-null.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSnapshotChangeException(
            String msg,
            String errorCode) {
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXSnapshotChangeException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
