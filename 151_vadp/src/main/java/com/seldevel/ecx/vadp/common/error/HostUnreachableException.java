package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Represents a case when a remote host could not be reached.
 * 
 */
public class HostUnreachableException extends XSBException {
    private static final long serialVersionUID = 2728154583463629748L;
    
    public HostUnreachableException() {
        super();
    }
    
    /**
     * Keeps the failure that left the host unreachable as the cause.
     */
    public HostUnreachableException(String message, Throwable e) {
        super(message, e);
    }
    
    public HostUnreachableException(String message) {
        super(message);
    }
}
