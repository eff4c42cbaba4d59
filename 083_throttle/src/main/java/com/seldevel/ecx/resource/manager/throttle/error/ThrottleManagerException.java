/*
 * Common parent of the throttle-update exceptions. It extends XSBException, and each constructor
 * passes its message and cause straight to the matching superclass constructor, adding no state of
 * its own.
 */
package com.seldevel.ecx.resource.manager.throttle.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Base class for resource-manager throttle-update exceptions.
 * 
 *
 */
public class ThrottleManagerException extends XSBException {

    private static final long serialVersionUID = 1L;

    public ThrottleManagerException() {
        super();
    }

    public ThrottleManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ThrottleManagerException(String message) {
        super(message);
    }

}
