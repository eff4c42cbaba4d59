/*
 * Signals that a storage resource was not found. It can carry a message, a cause or both, and it
 * has no error-code constructor. The no-argument form falls back to the fully qualified class name
 * as its message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXStorageResourceNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -8362591280555366170L;

    public EMCVNXStorageResourceNotFoundException(String reason) {
        super(reason);
    }

    public EMCVNXStorageResourceNotFoundException(Throwable cause) {
        // The cause must be non-null, because its message is read first.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXStorageResourceNotFoundException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }

    public EMCVNXStorageResourceNotFoundException() {
        // With no arguments, the message is this class's fully qualified name.
        super(EMCVNXStorageResourceNotFoundException.class.getName());
    }
}
