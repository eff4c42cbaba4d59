/*
 * Reports a failure to delete a host; an exit value passed with the message becomes the error
 * code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXHostDeleteException extends EMCVNXException {

    private static final long serialVersionUID = 5739272793248356112L;

    public EMCVNXHostDeleteException(String reason) {
        super(reason);
    }

    /**
     * The message is taken from the cause, which must be non-null.
     */
    public EMCVNXHostDeleteException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXHostDeleteException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXHostDeleteException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
