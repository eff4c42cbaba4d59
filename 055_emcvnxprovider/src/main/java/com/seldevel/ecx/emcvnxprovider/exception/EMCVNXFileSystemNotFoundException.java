/*
 * Reports a missing file system; the no-argument constructor uses the class name as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXFileSystemNotFoundException extends EMCVNXException {
    private static final long serialVersionUID = 1991730117776959689L;

    public EMCVNXFileSystemNotFoundException(String reason) {
        super(reason);
    }

    /**
     * cause.getMessage() is evaluated first, so a null cause throws NullPointerException.
     */
    public EMCVNXFileSystemNotFoundException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXFileSystemNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXFileSystemNotFoundException() {
        super(EMCVNXFileSystemNotFoundException.class.getName());
    }
}
