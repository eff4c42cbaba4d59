/*
 * Authentication variant of HypervisorConnectionException, so a handler that catches connection
 * errors also catches this one. Each constructor forwards to the matching parent constructor,
 * which fills the message parameters with the connection host or client name, followed by the
 * message.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorConnectionAuthException extends HypervisorConnectionException {

    private static final long serialVersionUID = -3937472986163239333L;

    /**
     * This exception could indicate a hypervisor authentication failure
     */
    
    public HypervisorConnectionAuthException(HypervisorManagementServer hvServer, String msg) {
        // The parent's two-argument form calls getConnectionHost on hvServer, so hvServer must not
        // be null here.
        super(hvServer, msg);
    }
    
    public HypervisorConnectionAuthException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
    
    /**
     * @param httpClientName
     * @param msg
     */
    public HypervisorConnectionAuthException(String httpClientName, String msg) {
        super(httpClientName, msg);
    }

}
