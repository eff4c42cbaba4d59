/*
 * Reports output from the system that could not be parsed, built from a reason, a cause or both.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXResultParseException extends EMCVNXException {

    private static final long serialVersionUID = 5715930579382593465L;

    public EMCVNXResultParseException(final String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, which must be non-null.
     */
    public EMCVNXResultParseException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXResultParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
