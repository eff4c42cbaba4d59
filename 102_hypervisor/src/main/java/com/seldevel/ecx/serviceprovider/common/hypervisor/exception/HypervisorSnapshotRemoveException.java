/*
 * Exception for snapshot removal failures; it hands server, message and cause straight to
 * HypervisorException, which picks the server name it keeps.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorSnapshotRemoveException extends HypervisorException {

    private static final long serialVersionUID = 2893046892079522791L;

    public HypervisorSnapshotRemoveException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
