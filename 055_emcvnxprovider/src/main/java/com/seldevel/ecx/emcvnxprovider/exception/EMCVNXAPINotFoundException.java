/*
 * Reports that an API was not found, using either the class name as the message or the message of
 * a wrapped cause.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXAPINotFoundException extends EMCVNXException {

    private static final long serialVersionUID = 7526804657627511163L;

    public EMCVNXAPINotFoundException() {
        super(EMCVNXAPINotFoundException.class.getName());
    }

    public EMCVNXAPINotFoundException(Throwable cause) {
        super(cause);
    }

}
