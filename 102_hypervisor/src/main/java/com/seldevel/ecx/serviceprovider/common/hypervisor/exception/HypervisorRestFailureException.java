/*
 * Exception for REST call failures, with four constructors matching HypervisorException's. Only
 * the server-based one resolves a server name; the others leave it empty unless setServerName is
 * called later.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorRestFailureException extends HypervisorException {

    private static final long serialVersionUID = 3648643828184337150L;

    public HypervisorRestFailureException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
    
    public HypervisorRestFailureException(String msg) {
    	super(msg);
    }
    
    public HypervisorRestFailureException(String msg, Throwable e) {
    	super(msg, e);
    }
    
    public HypervisorRestFailureException() {
    	super();
    }
}
