/*
 * Reports a missing object, using the class name or a reason as the message; it has no constructor
 * that takes a cause.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXObjectNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -4251123079898981657L;

    public EMCVNXObjectNotFoundException(){
        super(EMCVNXObjectNotFoundException.class.getName());
    }

    public EMCVNXObjectNotFoundException(String reason) {
        super(reason);
    }
}
