/*
 * Reports a missing pool; the no-argument constructor uses the class name as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXPoolNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -8677115395378050111L;

    public EMCVNXPoolNotFoundException(String reason) {
        super(reason);
    }

    /**
     * The message is read from the cause, so the cause must be non-null.
     */
    public EMCVNXPoolNotFoundException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXPoolNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXPoolNotFoundException() {
        super(EMCVNXPoolNotFoundException.class.getName());
    }
}
