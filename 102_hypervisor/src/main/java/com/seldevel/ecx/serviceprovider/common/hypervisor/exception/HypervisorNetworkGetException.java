/*
 * Exception for network retrieval failures; its constructor passes server, message and cause to
 * HypervisorException, which derives the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorNetworkGetException extends HypervisorException {

    private static final long serialVersionUID = -642255520644309340L;

    public HypervisorNetworkGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
