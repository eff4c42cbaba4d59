/*
 * Reports a failure to create a host; the constructor that takes a message and an exit value
 * stores the exit value as the error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXHostCreateException extends EMCVNXException {

    private static final long serialVersionUID = -9189781252278494060L;

    public EMCVNXHostCreateException(final String reason) {
        super(reason);
    }

    /**
     * The message is taken from the cause, which must be non-null.
     */
    public EMCVNXHostCreateException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXHostCreateException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXHostCreateException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
