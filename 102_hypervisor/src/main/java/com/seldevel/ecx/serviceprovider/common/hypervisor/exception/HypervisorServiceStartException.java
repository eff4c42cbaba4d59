/*
 * Exception for failures starting hypervisor services; its single constructor forwards server,
 * message and cause to HypervisorException, which resolves the server name from the server's name,
 * connection name or host.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception thrown due to failures when starting hypervisor services
 *
 */
public class HypervisorServiceStartException extends HypervisorException {

    private static final long serialVersionUID = -4286609239731455766L;

    public HypervisorServiceStartException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
