/*
 * Reports a missing job; when no reason is given, the class name is used as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXJobNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -374820320535347725L;

    public EMCVNXJobNotFoundException(String reason) {
        super(reason);
    }

    /**
     * The message is read from the cause, so the cause must be non-null.
     */
    public EMCVNXJobNotFoundException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXJobNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXJobNotFoundException() {
        super(EMCVNXJobNotFoundException.class.getName());
    }
}
