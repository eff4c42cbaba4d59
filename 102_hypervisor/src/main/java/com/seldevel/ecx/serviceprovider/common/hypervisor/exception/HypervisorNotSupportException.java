/*
 * Exception for unsupported operations; its one constructor hands server, message and cause to
 * HypervisorException, which stores a name taken from the server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorNotSupportException extends HypervisorException {

    private static final long serialVersionUID = 7927849150095626995L;

    public HypervisorNotSupportException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
