/*
 * Reports a missing node; when no reason is given, the class name is used as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXNodeNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = 1606083916992256182L;

    public EMCVNXNodeNotFoundException(String reason) {
        super(reason);
    }

    /**
     * The message is read from the cause, so the cause must be non-null.
     */
    public EMCVNXNodeNotFoundException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXNodeNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXNodeNotFoundException() {
        super(EMCVNXNodeNotFoundException.class.getName());
    }

}
