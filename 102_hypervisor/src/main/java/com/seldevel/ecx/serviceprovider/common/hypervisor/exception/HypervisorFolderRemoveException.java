/*
 * Exception for folder removal failures; server, message and cause go unchanged to
 * HypervisorException, which picks the server name to keep.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorFolderRemoveException extends HypervisorException {

    private static final long serialVersionUID = 4008004793578256442L;

    public HypervisorFolderRemoveException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
