/*
 * Reports a missing recovery point, using the class name as the message or wrapping a cause.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXRecoveryPointNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -8201675733675527000L;

    public EMCVNXRecoveryPointNotFoundException() {
        super(EMCVNXRecoveryPointNotFoundException.class.getName());
    }

    public EMCVNXRecoveryPointNotFoundException(Throwable cause) {
        // EMCVNXException(Throwable) reads the cause's message, so the cause must be non-null.
        super(cause);
    }

}
