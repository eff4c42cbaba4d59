/*
 * Reports a failure to create a LUN; the constructor that takes an exit value records it as the
 * error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXLunCreateException extends EMCVNXException {

    private static final long serialVersionUID = 7301515324059557305L;

    public EMCVNXLunCreateException(final String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, which must be non-null.
     */
    public EMCVNXLunCreateException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXLunCreateException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXLunCreateException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
