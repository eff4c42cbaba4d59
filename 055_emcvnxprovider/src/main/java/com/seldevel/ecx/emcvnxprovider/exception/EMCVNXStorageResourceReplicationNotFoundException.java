/*
 * Signals that a replication of a storage resource was not found. It can carry a message, a cause
 * or both, and it has no error-code constructor. The no-argument form falls back to the fully
 * qualified class name as its message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXStorageResourceReplicationNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -3775534250984055931L;

    public EMCVNXStorageResourceReplicationNotFoundException(String reason) {
        super(reason);
    }

    public EMCVNXStorageResourceReplicationNotFoundException(Throwable cause) {
        // The cause must be non-null, because its message is read first.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXStorageResourceReplicationNotFoundException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }

    public EMCVNXStorageResourceReplicationNotFoundException() {
        // With no arguments, the message is this class's fully qualified name.
        super(EMCVNXStorageResourceReplicationNotFoundException.class.getName());
    }
}
