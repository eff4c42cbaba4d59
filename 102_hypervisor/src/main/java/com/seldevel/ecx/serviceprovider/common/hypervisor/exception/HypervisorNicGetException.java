/*
 * Exception for NIC retrieval failures; server, message and cause are relayed unchanged to
 * HypervisorException for server-name resolution.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorNicGetException extends HypervisorException {

    private static final long serialVersionUID = -3074714752575118678L;

    public HypervisorNicGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
