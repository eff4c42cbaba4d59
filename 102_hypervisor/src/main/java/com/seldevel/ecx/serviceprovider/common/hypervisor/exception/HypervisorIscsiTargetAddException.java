package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception thrown due to failures occur while adding an iSCSI target to the host
 *
 */
public class HypervisorIscsiTargetAddException extends HypervisorException {

    private static final long serialVersionUID = -3388449616414401628L;

    /**
     * The server name comes from hvServer, falling back to connection name and then host when
     * null.
     */
    public HypervisorIscsiTargetAddException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
