/*
 * Reports a missing remote system; when no reason is given, the class name is used as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXRemoteSystemNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = 6023411313251695466L;

    public EMCVNXRemoteSystemNotFoundException(String reason) {
        super(reason);
    }

    /**
     * The message is read from the cause, so the cause must be non-null.
     */
    public EMCVNXRemoteSystemNotFoundException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXRemoteSystemNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXRemoteSystemNotFoundException() {
        super(EMCVNXRemoteSystemNotFoundException.class.getName());
    }
}
