/*
 * Reports a connection failure, built from a message, a cause or both; one constructor also
 * records the host.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXConnectionException extends EMCVNXException {

    private static final long serialVersionUID = 6753314359724540574L;

    public EMCVNXConnectionException(final String reason) {
        super(reason);
    }

    public EMCVNXConnectionException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    /**
     * The cause must be non-null, and the host is stored as a one-element parameter array.
     */
    public EMCVNXConnectionException(Throwable cause, String host) {
        super(cause.getMessage(),cause);
        setParams(new String[]{host});
    }

    public EMCVNXConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
