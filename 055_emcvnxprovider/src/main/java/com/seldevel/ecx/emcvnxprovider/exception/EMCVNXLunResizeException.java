/*
 * Reports a failed LUN resize, built from a reason, a cause or an EMCVNXError.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXLunResizeException extends EMCVNXException {

    private static final long serialVersionUID = 4745395777348426792L;

    public EMCVNXLunResizeException(String reason) {
        super(reason);
    }

    /**
     * This goes through EMCVNXException(Throwable), which also takes the cause's message, so the
     * cause must be non-null.
     */
    public EMCVNXLunResizeException(Throwable cause) {
        super(cause);
    }
    
    /**
     * The error's "en-US" message becomes the message, and getError returns the error.
     */
    public EMCVNXLunResizeException(EMCVNXError error) {
        super(error);
    }

    public EMCVNXLunResizeException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
