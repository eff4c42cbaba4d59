/*
 * Exception for failures removing an iSCSI target; server, message and cause go directly to
 * HypervisorException, which resolves and keeps the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorIscsiTargetRemoveException extends HypervisorException {

    private static final long serialVersionUID = 7560364839873421887L;

    public HypervisorIscsiTargetRemoveException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
