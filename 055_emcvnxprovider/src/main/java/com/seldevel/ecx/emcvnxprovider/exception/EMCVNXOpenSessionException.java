/*
 * Reports a failure to open a session, built from a reason, a cause or both.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXOpenSessionException extends EMCVNXException {

    private static final long serialVersionUID = 1964389768912534881L;

    public EMCVNXOpenSessionException(final String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, which must be non-null.
     */
    public EMCVNXOpenSessionException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXOpenSessionException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
