/*
 * Exception for initiator retrieval failures; it forwards server, message and cause unchanged to
 * HypervisorException, which works out the server name to store.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorInitiatorGetException extends HypervisorException {

    private static final long serialVersionUID = -6481341831627112374L;

    public HypervisorInitiatorGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
