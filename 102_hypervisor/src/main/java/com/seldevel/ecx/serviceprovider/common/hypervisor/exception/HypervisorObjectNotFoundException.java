/*
 * Not-found exception that mirrors HypervisorException's constructors. Only the server-based form
 * resolves a server name; the message-only, message-and-cause and no-argument forms keep the
 * default. HypervisorScsiDiskNotFoundException extends it, so catching this type also catches that
 * one.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorObjectNotFoundException extends HypervisorException {

    private static final long serialVersionUID = 3648643828184337150L;

    public HypervisorObjectNotFoundException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
    
    public HypervisorObjectNotFoundException(String msg) {
    	super(msg);
    }
    
    public HypervisorObjectNotFoundException(String msg, Throwable e) {
    	super(msg, e);
    }
    
    public HypervisorObjectNotFoundException() {
    	super();
    }
}
