/*
 * Reports a failure to create a pool; the constructor that takes an exit value records it as the
 * error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXPoolCreateException extends EMCVNXException {

    private static final long serialVersionUID = 3618786647096976462L;

    public EMCVNXPoolCreateException(final String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, which must be non-null.
     */
    public EMCVNXPoolCreateException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXPoolCreateException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXPoolCreateException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
