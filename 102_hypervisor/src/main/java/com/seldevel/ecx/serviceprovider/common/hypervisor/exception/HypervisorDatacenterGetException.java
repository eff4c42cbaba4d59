/*
 * Exception for datacenter retrieval failures; it only relays server, message and cause to
 * HypervisorException, which works out the server name to keep.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorDatacenterGetException extends HypervisorException {

    private static final long serialVersionUID = 9027474617662078536L;

    public HypervisorDatacenterGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
