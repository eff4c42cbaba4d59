/*
 * Exception for a failure bringing a disk online; its constructor defers to HypervisorException,
 * which records the message, the cause and a server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorDiskOnlineException extends HypervisorException {

    private static final long serialVersionUID = -4942794557673014871L;

    public HypervisorDiskOnlineException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
