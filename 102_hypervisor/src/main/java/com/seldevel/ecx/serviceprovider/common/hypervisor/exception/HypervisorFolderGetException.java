/*
 * Exception for folder retrieval failures; its single constructor relays server, message and cause
 * to HypervisorException for server-name resolution.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorFolderGetException extends HypervisorException {

    private static final long serialVersionUID = 1907346989404752129L;

    public HypervisorFolderGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
