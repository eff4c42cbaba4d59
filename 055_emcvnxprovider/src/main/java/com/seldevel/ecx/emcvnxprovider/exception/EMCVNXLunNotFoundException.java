/*
 * Reports a missing LUN; the no-argument constructor uses the class name as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXLunNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -7839681386634581077L;

    public EMCVNXLunNotFoundException(String reason) {
        super(reason);
    }

    /**
     * The message is read from the cause, so the cause must be non-null.
     */
    public EMCVNXLunNotFoundException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXLunNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXLunNotFoundException() {
        super(EMCVNXLunNotFoundException.class.getName());
    }

}
