/*
 * Exception for a failure taking a disk offline; server, message and cause are handed unchanged to
 * HypervisorException for server-name resolution.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorDiskOfflineException extends HypervisorException {

    private static final long serialVersionUID = 6293434306987667817L;

    public HypervisorDiskOfflineException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
