package com.seldevel.ecx.cloud.types;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The Class CloudObjectGetException.
 */
public class CloudObjectGetException extends XSBException {
    
    /**
     * Declared by Storage.getContainerProtection next to CloudContainerAccessDeniedException.
     * Unlike CloudException, setParams is never called.
     */
    private static final long serialVersionUID = -3496470649336702767L;
    
    /**
     * Instantiates a new cloud object get exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public CloudObjectGetException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Instantiates a new cloud object get exception.
     *
     * @param message the message
     */
    public CloudObjectGetException(String message) {
        super(message);
    }
    
}
