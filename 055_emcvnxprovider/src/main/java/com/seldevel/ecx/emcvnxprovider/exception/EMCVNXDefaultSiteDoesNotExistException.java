/*
 * Signals that no default site exists; it adds no state and only forwards a message and a cause to
 * EMCVNXException.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXDefaultSiteDoesNotExistException extends EMCVNXException {

    private static final long serialVersionUID = -306195014284446870L;

    public EMCVNXDefaultSiteDoesNotExistException(final String reason) {
        super(reason);
    }

    /**
     * The message comes from the cause, so passing null throws NullPointerException.
     */
    public EMCVNXDefaultSiteDoesNotExistException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXDefaultSiteDoesNotExistException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
