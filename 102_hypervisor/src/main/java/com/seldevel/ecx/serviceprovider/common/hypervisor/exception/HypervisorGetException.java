/*
 * General retrieval-failure exception; its one constructor hands server, message and cause to
 * HypervisorException, which resolves the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorGetException extends HypervisorException {

    private static final long serialVersionUID = -8535870551947146943L;

    public HypervisorGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
