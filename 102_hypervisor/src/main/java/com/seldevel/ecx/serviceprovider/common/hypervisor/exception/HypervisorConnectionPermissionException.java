/*
 * Permission-failure variant of HypervisorConnectionException. Both constructors reach the
 * parent's three-argument form, so the parameter array holds the server's connection host and the
 * message.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorConnectionPermissionException extends HypervisorConnectionException {

    private static final long serialVersionUID = -3937472986163239333L;

    /**
     * This exception could indicate a permission failure when connecting to the hypervisor host.
     */
    
    public HypervisorConnectionPermissionException(HypervisorManagementServer hvServer, String msg) {
        // Passing a null cause selects the same parent constructor that the three-argument form
        // below uses.
        super(hvServer, msg, null);
    }
    
    public HypervisorConnectionPermissionException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
