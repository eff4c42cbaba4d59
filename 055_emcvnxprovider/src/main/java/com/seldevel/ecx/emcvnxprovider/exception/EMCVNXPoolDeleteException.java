/*
 * Reports a failure to delete a pool; an exit value passed with the message becomes the error
 * code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXPoolDeleteException extends EMCVNXException {

    private static final long serialVersionUID = 2506316726479349577L;

    public EMCVNXPoolDeleteException(String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, which must be non-null.
     */
    public EMCVNXPoolDeleteException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXPoolDeleteException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXPoolDeleteException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
