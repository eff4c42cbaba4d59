/*
 * Reports invalid input. The no-argument constructor uses the class name as the message, and an
 * exit value can be kept as the error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXInvalidInputException extends EMCVNXException {

    private static final long serialVersionUID = -3431661382604949217L;

    public EMCVNXInvalidInputException() {
        super(EMCVNXInvalidInputException.class.getName());
    }

    /**
     * The message comes from the cause, so a null cause throws NullPointerException.
     */
    public EMCVNXInvalidInputException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXInvalidInputException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXInvalidInputException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
