/*
 * Exception for snapshot retrieval failures; its constructor relays server, message and cause to
 * HypervisorException for server-name resolution.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorSnapshotGetException extends HypervisorException {

    private static final long serialVersionUID = -2299611807549138137L;

    public HypervisorSnapshotGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
