/*
 * Exception for failures moving a datacenter file; the server, message and cause go unchanged to
 * HypervisorException, which resolves and stores the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorDatacenterMoveFileException extends HypervisorException {

    private static final long serialVersionUID = 5009786770736466341L;

    public HypervisorDatacenterMoveFileException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
