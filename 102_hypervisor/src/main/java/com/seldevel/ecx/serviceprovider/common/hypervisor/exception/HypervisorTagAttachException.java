/*
 * Exception for tag attach failures. The message-only constructor leaves the server name empty,
 * while the server-based one lets HypervisorException derive it from the server's name, connection
 * name or host.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorTagAttachException extends HypervisorException {

    private static final long serialVersionUID = 3829120942624669482L;

    /**
     * Constructor
     * 
     * @param msg
     */
    public HypervisorTagAttachException(String msg) {
        super(msg);
    }
    
    public HypervisorTagAttachException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
