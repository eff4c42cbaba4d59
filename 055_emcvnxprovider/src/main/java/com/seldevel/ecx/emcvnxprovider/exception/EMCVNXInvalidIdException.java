/*
 * Reports an invalid id; the constructor that takes an exit value keeps it as the error code for
 * getErrorCode.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXInvalidIdException extends EMCVNXException {

    private static final long serialVersionUID = -6121087690272505276L;

    public EMCVNXInvalidIdException(final String reason) {
        super(reason);
    }

    /**
     * The message is taken from the cause, which must be non-null.
     */
    public EMCVNXInvalidIdException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXInvalidIdException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXInvalidIdException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
