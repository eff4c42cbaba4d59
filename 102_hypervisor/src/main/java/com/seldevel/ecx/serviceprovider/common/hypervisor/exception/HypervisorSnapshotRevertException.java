/*
 * Exception for snapshot revert failures; server, message and cause are passed directly to
 * HypervisorException, which works out the server name to record.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorSnapshotRevertException extends HypervisorException {

    private static final long serialVersionUID = -8234582145468906270L;

    public HypervisorSnapshotRevertException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
