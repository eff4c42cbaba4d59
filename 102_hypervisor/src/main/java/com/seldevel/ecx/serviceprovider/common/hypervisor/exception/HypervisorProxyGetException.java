/*
 * Exception for proxy retrieval failures; server, message and cause go straight to
 * HypervisorException, which derives and keeps the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorProxyGetException extends HypervisorException {

    private static final long serialVersionUID = 1907346989404752129L;

    public HypervisorProxyGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
