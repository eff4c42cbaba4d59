/*
 * Exception for failures retrieving objects attached to a tag; its one constructor defers to
 * HypervisorException, which stores the message and cause and resolves a server name from the
 * given server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorTagAttachedObjectGetException extends HypervisorException {

    private static final long serialVersionUID = 3829120942624669482L;

    /**
     * Constructor
     * 
     * @param hvServer
     * @param msg
     * @param e
     */
    public HypervisorTagAttachedObjectGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
