/*
 * Signals that a version was not found. It offers a no-argument form whose message is the fully
 * qualified class name, a message form, a cause form, a message-with-cause form, and a
 * message-with-code form that stores the code through the inherited setErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXVersionNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = 1578453608175040507L;

    public EMCVNXVersionNotFoundException() {
        super(EMCVNXVersionNotFoundException.class.getName());
    }

    public EMCVNXVersionNotFoundException(String reason) {
        super(reason);
    }

    public EMCVNXVersionNotFoundException(Throwable cause) {
        // The cause must be non-null, because its message is read before super runs.
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXVersionNotFoundException(
            String msg,
            String errorCode) {
        // Builds a message-only exception first, then attaches the code.
        super(msg);
        setErrorCode(errorCode);
    }

    public EMCVNXVersionNotFoundException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
