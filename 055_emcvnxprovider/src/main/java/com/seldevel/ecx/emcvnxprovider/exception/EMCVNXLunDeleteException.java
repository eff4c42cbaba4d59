/*
 * Reports a failure to delete a LUN; an exit value passed with the message becomes the error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXLunDeleteException extends EMCVNXException {

    private static final long serialVersionUID = 7257743129353063829L;

    public EMCVNXLunDeleteException(String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, which must be non-null.
     */
    public EMCVNXLunDeleteException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXLunDeleteException(String msg, String exitValue) {
        super(msg);
        setErrorCode(exitValue);
    }

    public EMCVNXLunDeleteException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
