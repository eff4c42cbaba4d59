package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * This exception could indicate a hypervisor authentication failure
 */

public class HypervisorAuthException extends HypervisorException {


    /**
     * Keep serialVersionUID fixed, or instances serialized earlier can no longer be deserialized.
     */
    private static final long serialVersionUID = 1342093729748795738L;

    public HypervisorAuthException(String msg) {
        super(msg);
    }
    
    /**
     * Passes a null cause, so getCause() returns null for this form.
     */
    public HypervisorAuthException(HypervisorManagementServer hvServer, String msg) {
        super(hvServer, msg, null);
    }
    
    public HypervisorAuthException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
    
    /**
     * Constructor
     * 
     * @param name to be used in the exception details
     * @param msg
     */
    public HypervisorAuthException(String name, String msg) {
    	
    	// The name is set directly here, not through the hvServer name fallback.
    	super(msg);
    	 super.setServerName(name);
    }
}
