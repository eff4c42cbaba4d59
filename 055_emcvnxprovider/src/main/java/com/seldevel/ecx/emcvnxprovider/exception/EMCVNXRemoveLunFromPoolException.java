/*
 * Reports a failure to remove a LUN from a pool; an exit value passed with the message is kept as
 * the error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXRemoveLunFromPoolException extends EMCVNXException {
    private static final long serialVersionUID = 6724110779211339665L;

    public EMCVNXRemoveLunFromPoolException(String reason) {
        super(reason);
    }

    /**
     * The message is taken from the cause, which must be non-null.
     */
    public EMCVNXRemoveLunFromPoolException(final Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public EMCVNXRemoveLunFromPoolException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXRemoveLunFromPoolException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
