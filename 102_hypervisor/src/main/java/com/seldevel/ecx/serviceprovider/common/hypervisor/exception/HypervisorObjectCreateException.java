/*
 * Exception for object creation failures. One constructor relays server, message and cause to
 * HypervisorException for server-name resolution; the no-argument one leaves the server name at
 * its empty default.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorObjectCreateException extends HypervisorException {

    private static final long serialVersionUID = 3648643828184337150L;

    public HypervisorObjectCreateException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
    
    public HypervisorObjectCreateException() {
    	super();
    }
}
