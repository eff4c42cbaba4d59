/*
 * Exception for host retrieval failures; server, message and cause pass straight to
 * HypervisorException, which derives the server name it keeps.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorHostGetException extends HypervisorException {

    private static final long serialVersionUID = -2744940201040700351L;

    public HypervisorHostGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
